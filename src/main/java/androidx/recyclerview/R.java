package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled;
        public static int fastScrollHorizontalThumbDrawable;
        public static int fastScrollHorizontalTrackDrawable;
        public static int fastScrollVerticalThumbDrawable;
        public static int fastScrollVerticalTrackDrawable;
        public static int layoutManager;
        public static int recyclerViewStyle;
        public static int reverseLayout;
        public static int spanCount;
        public static int stackFromEnd;

        static {
            attr.recyclerViewStyle = 2130904058;
            attr.layoutManager = 2130903666;
            attr.spanCount = 2130904121;
            attr.reverseLayout = 2130904064;
            attr.stackFromEnd = 2130904132;
            attr.fastScrollEnabled = 2130903510;
            attr.fastScrollVerticalThumbDrawable = 2130903513;
            attr.fastScrollVerticalTrackDrawable = 2130903514;
            attr.fastScrollHorizontalThumbDrawable = 2130903511;
            attr.fastScrollHorizontalTrackDrawable = 2130903512;
        }

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness;
        public static int fastscroll_margin;
        public static int fastscroll_minimum_range;
        public static int item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity;

        static {
            dimen.fastscroll_default_thickness = 2131099792;
            dimen.fastscroll_margin = 2131099793;
            dimen.fastscroll_minimum_range = 2131099794;
            dimen.item_touch_helper_max_drag_scroll_per_frame = 2131099804;
            dimen.item_touch_helper_swipe_escape_velocity = 2131099806;
            dimen.item_touch_helper_swipe_escape_max_velocity = 2131099805;
        }

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation;

        static {
            id.item_touch_helper_previous_elevation = 2131230979;
        }

        private id() {
        }
    }

    public static final class styleable {
        public static int[] RecyclerView;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        static {
            styleable.RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903666, 2130904064, 2130904121, 2130904132 };
        }

        private styleable() {
        }
    }
}
