/*
 * Shows the settings screen: it inflates its layout, wires one row to open BedReminderActivity and
 * another to send feedback using a string resource, and refreshes the reminder label from shared
 * preferences every time it resumes.
 */
package com.tallevex.meditation.music.fragments.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.tallevex.meditation.music.R;
import com.tallevex.meditation.music.activity.BedReminderActivity;
import com.tallevex.meditation.music.helper.Constant;
import com.tallevex.meditation.music.utils.ShareUtil;
import com.tallevex.meditation.music.utils.SharedPrefsUtils;

public class SettingFragment extends Fragment {
    /**
     * Set in onCreateView; initView depends on it to find child views.
     */
    private View root;
    private TextView mTvBedReminderTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must follow inflation, since initView looks up children of root.
        initView();
        return root;
    }

    public void initView() {
        ConstraintLayout llBedReminder = root.findViewById(R.id.ll_bed_reminder);
        ConstraintLayout llFeedback = root.findViewById(R.id.ll_feedback);


        mTvBedReminderTime = root.findViewById(R.id.tv_bed_reminder_time);
        llBedReminder.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), BedReminderActivity.class));
        });
        llFeedback.setOnClickListener(view -> ShareUtil.feedback(getActivity(), getResources().getString(R.string.email_feedback)));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means that returning from BedReminderActivity shows any reminder change.
        updateUi();
    }

    public void updateUi() {
        boolean enable = SharedPrefsUtils.getBooleanPreference(getActivity(), Constant.KEY_ALARM_STATE, false);
        String defValue = SharedPrefsUtils.getStringPreference(getActivity(), Constant.KEY_ALARM_TIME);
        // A missing stored time becomes empty, so setText never receives null.
        if (defValue == null) defValue = "";
        // A false or absent alarm flag shows the off text whatever time is stored; enabled with a
        // stored time shows that time as is.
        if (!enable) {
            mTvBedReminderTime.setText(R.string.bedtime_reminder_off);
        } else
            mTvBedReminderTime.setText(defValue);
    }
}
