/*
 * Lets the user choose a sex on a page that returns the choice as an activity result. The current
 * value arrives in the hosting activity's intent as extra "sex". Tapping either radio button sets
 * RESULT_OK with the matching code and leaves the page at once.
 */
package com.fenvetro.manjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;

/**
 * 性别（page 3014）：收到当前值 extra "sex"，选中后以 RESULT_OK 返回 "sex" = "0" 男 / "1" 女。
 */
public class SexFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.sex;
    }

    @Override
    protected void onCreateViewDone(View v) {
        setBackVisible(true);
        // Any value other than "0" or "1", including null, leaves both buttons unchecked.
        String sex = getActivity().getIntent().getExtras().getString("sex");
        ((RadioButton) findViewById(v, R.id.rb_man)).setChecked("0".equals(sex));
        ((RadioButton) findViewById(v, R.id.rb_woman)).setChecked("1".equals(sex));
        setOnClickListener(v, R.id.rb_man);
        setOnClickListener(v, R.id.rb_woman);
    }

    @Override
    public String initContent() {
        return "性别";
    }

    @Override
    protected void onClickEvent(int viewId) {
        switch (viewId) {
        case R.id.rb_man:
            returnSex("0");
            break;
        case R.id.rb_woman:
            returnSex("1");
            break;
        default:
            break;
        }
    }

    private void returnSex(String sex) {
        // The result is set on the hosting activity, so it reaches whatever started that activity
        // for a result.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("sex", sex));
        goBack();
    }
}
