/*
 * Shows a screen with a back button whose only content is the about text stored in application
 * preferences under "about_page", read once when the view is built.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.widget.TextView;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.config.ApplicationPreferences;

public class AboutUsFragment extends BaseFragment {
    private TextView mAboutTV;

    @Override
    protected int getLayoutId() {
        return R.layout.about_fumanjia;
    }

    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);

        mAboutTV = (TextView) view.findViewById(R.id.tv_about);

        // The stored string is shown as is; nothing here fetches or refreshes it.
        String data = ApplicationPreferences.getString("about_page");
        mAboutTV.setText(data);
    }

    @Override
    public String initContent() {
        return "关于示例应用";
    }

    @Override
    protected void onClickEvent(int curId) {

    }

}
