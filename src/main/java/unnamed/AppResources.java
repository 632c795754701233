package unnamed;

import com.iflytek.mobiflow.R;

/**
 * The dialog frame's resources, as DialogView and BaseDialog look them up. The buttons carry the
 * dlg_* ids that the dialogs' click handlers compare with.
 */
public class AppResources {

    public static class DrawableIds {
        public static final int dialog_background = R.drawable.dialog_background;
    }

    public static class LayoutIds {
        public static final int dialog_layout = R.layout.dialog_layout;
    }

    public static class ViewIds {
        public static final int dialog_root = R.id.dialog_root;
        public static final int dialog_title = R.id.dialog_title;
        public static final int dialog_message = R.id.dialog_message;
        public static final int dialog_icon_layout = R.id.dialog_icon_layout;
        public static final int dialog_content_layout = R.id.dialog_content_layout;
        public static final int dialog_extra_layout = R.id.dialog_extra_layout;
        public static final int dialog_extra_button = R.id.dlg_main_title_close_btn;
        public static final int dialog_bottom_layout = R.id.dialog_bottom_layout;
        public static final int dialog_single_button = R.id.dlg_foot_bar_single_cancel_btn;
        public static final int dialog_button_layout = R.id.dialog_button_layout;
        public static final int dialog_left_button = R.id.dlg_foot_bar_left_btn;
        public static final int dialog_right_button = R.id.dlg_foot_bar_right_btn;
    }
}
