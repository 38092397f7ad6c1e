// Stand-in for the mapper that an app's build generates from its data-binding layouts (androidx.databinding.DataBinderMapperImpl):
// the binding of each layout of the SDK that has one.
package androidx.databinding;

import android.view.View;

class DataBinderMapperImpl {

    ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == com.callalin.npaccount.R.layout.nui_arena_account_migration_notice_view) return com.callalin.npaccount.databinding.NuiArenaAccountMigrationNoticeViewBinding.bind(view);
        if (layoutId == com.callalin.npaccount.R.layout.nui_arena_account_sign_up_view) return com.callalin.npaccount.databinding.NuiArenaAccountSignUpViewBinding.bind(view);
        if (layoutId == com.callalin.npaccount.R.layout.nui_arena_account_email_verification_view) return com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding.bind(view);
        if (layoutId == com.callalin.npaccount.R.layout.nui_arena_account_migration_completion_view) return com.callalin.npaccount.databinding.NuiArenaAccountMigrationCompletionViewBinding.bind(view);
        if (layoutId == com.callalin.npaccount.R.layout.nxp_user_info_view) return com.callalin.npaccount.databinding.NxpUserInfoViewBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_common_input_text_view) return com.callalin.platform.ui.databinding.NuiCommonInputTextViewBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_account_menu_initial) return com.callalin.platform.ui.databinding.NuiAccountMenuInitialBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_account_menu_change) return com.callalin.platform.ui.databinding.NuiAccountMenuChangeBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_community_home_type4_view_light) return com.callalin.platform.ui.databinding.NuiCommunityHomeType4ViewLightBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_community_banner_item_light) return com.callalin.platform.ui.databinding.NuiCommunityBannerItemLightBinding.bind(view);
        if (layoutId == com.callalin.platform.ui.R.layout.nui_community_thread_item_type4_light) return com.callalin.platform.ui.databinding.NuiCommunityThreadItemType4LightBinding.bind(view);
        return null;
    }
}
