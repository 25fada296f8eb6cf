package androidx.cardview;

public final class R {

    public static final class attr {
        /** <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
                      "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                      "<code>#<i>aarrggbb</i></code>".
                       */
        public static final int cardBackgroundColor = 0x7f040092;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int cardCornerRadius = 0x7f040093;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int cardElevation = 0x7f040094;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int cardMaxElevation = 0x7f040097;
        /** <p>May be a boolean value, such as "<code>true</code>" or
        * "<code>false</code>".
        */
       public static final int cardPreventCornerOverlap = 0x7f040098;
        /** <p>May be a boolean value, such as "<code>true</code>" or
        * "<code>false</code>".
        */
       public static final int cardUseCompatPadding = 0x7f04009a;
       public static final int cardViewStyle = 0x7f04009b;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int contentPadding = 0x7f04010a;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int contentPaddingBottom = 0x7f04010b;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int contentPaddingLeft = 0x7f04010d;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int contentPaddingRight = 0x7f04010e;
        /** <p>May be a dimension value, which is a floating point number appended with a
        * unit such as <code><i>14.5</i>sp</code>.
        * Available units are: px (pixels), dp (density-independent pixels),
        * sp (scaled pixels based on preferred font size), in (inches), and
        * mm (millimeters).
        */
       public static final int contentPaddingTop = 0x7f040110;
    }

      /** Attributes that can be used with a CardView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td>The minimum width the card will try to occupy.</td></tr>
       <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td>The minimum height the card will try to occupy.</td></tr>
       <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td>The initial background color of the card.</td></tr>
       <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td>The initial corner radius of the card.</td></tr>
       <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td>The initial amount of elevation associated with the card which
 controls card's elevation and size of its shadow.</td></tr>
       <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td>The maximum amount of elevation associated with the card which
 controls card's elevation and size of its shadow when pressed.</td></tr>
       <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td>This attribute must be set to <code>false</code> in order to disable the corner radius addition which occurs on API versions before API 20 (Lollipop).</td></tr>
       <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td>If set, CardView will still add shadows and will information in its
 <code>Rect</code> object.</td></tr>
       <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td>Inner padding between the edges of the Card and children of the
 CardView.</td></tr>
       <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td>Specify bottom padding of inner content.</td></tr>
       <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td>Specify left padding of inner content.</td></tr>
       <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td>Specify right padding of inner content.</td></tr>
       <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td>Specify top padding of inner content.</td></tr>
       </table>
       @see #CardView_android_minWidth
       @see #CardView_android_minHeight
       @see #CardView_cardBackgroundColor
       @see #CardView_cardCornerRadius
       @see #CardView_cardElevation
       @see #CardView_cardMaxElevation
       @see #CardView_cardPreventCornerOverlap
       @see #CardView_cardUseCompatPadding
       @see #CardView_contentPadding
       @see #CardView_contentPaddingBottom
       @see #CardView_contentPaddingLeft
       @see #CardView_contentPaddingRight
       @see #CardView_contentPaddingTop
     */
    public static final class styleable {
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minWidth}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name android:minWidth
        */
        public static final int CardView_android_minWidth = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minHeight}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name android:minHeight
        */
        public static final int CardView_android_minHeight = 1;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
          attribute's value can be found in the {@link #CardView} array.

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          @attr name androidx.cardview:cardBackgroundColor
        */
        public static final int CardView_cardBackgroundColor = 2;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:cardCornerRadius
        */
        public static final int CardView_cardCornerRadius = 3;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:cardElevation
        */
        public static final int CardView_cardElevation = 4;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:cardMaxElevation
        */
        public static final int CardView_cardMaxElevation = 5;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          @attr name androidx.cardview:cardPreventCornerOverlap
        */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          @attr name androidx.cardview:cardUseCompatPadding
        */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:contentPadding
        */
        public static final int CardView_contentPadding = 8;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:contentPaddingBottom
        */
        public static final int CardView_contentPaddingBottom = 9;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:contentPaddingLeft
        */
        public static final int CardView_contentPaddingLeft = 10;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:contentPaddingRight
        */
        public static final int CardView_contentPaddingRight = 11;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code><i>14.5</i>sp</code>.
          Available units are: px (pixels), dp (density-independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and
          mm (millimeters).
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
          <code>"@<i>type</i>/<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>
          or <code>"?<i>type</i>/<i>name</i>"</code>)
          containing a value of this type.
          @attr name androidx.cardview:contentPaddingTop
        */
        public static final int CardView_contentPaddingTop = 12;
        /** Attributes that can be used with a CardView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td>The minimum width the card will try to occupy.</td></tr>
           <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td>The minimum height the card will try to occupy.</td></tr>
           <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td>The initial background color of the card.</td></tr>
           <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td>The initial corner radius of the card.</td></tr>
           <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td>The initial amount of elevation associated with the card which
     controls card's elevation and size of its shadow.</td></tr>
           <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td>The maximum amount of elevation associated with the card which
     controls card's elevation and size of its shadow when pressed.</td></tr>
           <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td>This attribute must be set to <code>false</code> in order to disable the corner radius addition which occurs on API versions before API 20 (Lollipop).</td></tr>
           <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td>If set, CardView will still add shadows and will information in its
     <code>Rect</code> object.</td></tr>
           <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td>Inner padding between the edges of the Card and children of the
     CardView.</td></tr>
           <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td>Specify bottom padding of inner content.</td></tr>
           <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td>Specify left padding of inner content.</td></tr>
           <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td>Specify right padding of inner content.</td></tr>
           <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td>Specify top padding of inner content.</td></tr>
           </table>
           @see #CardView_android_minWidth
           @see #CardView_android_minHeight
           @see #CardView_cardBackgroundColor
           @see #CardView_cardCornerRadius
           @see #CardView_cardElevation
           @see #CardView_cardMaxElevation
           @see #CardView_cardPreventCornerOverlap
           @see #CardView_cardUseCompatPadding
           @see #CardView_contentPadding
           @see #CardView_contentPaddingBottom
           @see #CardView_contentPaddingLeft
           @see #CardView_contentPaddingRight
           @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
            0x0101013f, 0x01010140, 0x7f040092, 0x7f040093,
            0x7f040094, 0x7f040097, 0x7f040098, 0x7f04009a,
            0x7f04010a, 0x7f04010b, 0x7f04010d, 0x7f04010e,
            0x7f040110
        };
    }
    public static final class color {
        public static final int cardview_dark_background = 0x7f06004a;
        public static final int cardview_light_background = 0x7f06004b;
        public static final int cardview_shadow_end_color = 0x7f06004c;
        public static final int cardview_shadow_start_color = 0x7f06004d;
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f070074;
        public static final int cardview_default_elevation = 0x7f070075;
        public static final int cardview_default_radius = 0x7f070076;
    }
    public static final class style {
        public static final int Base_CardView = 0x7f120012;
        public static final int CardView = 0x7f1200f5;
        public static final int CardView_Dark = 0x7f1200f6;
        public static final int CardView_Light = 0x7f1200f7;
    }
}
