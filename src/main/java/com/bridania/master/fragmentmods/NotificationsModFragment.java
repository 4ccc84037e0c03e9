package com.bridania.master.fragmentmods;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationsModFragment extends Fragment {

    private TimerTask mTimerTask;
    private Timer mTimer;
    private TextView mNotificationCount;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.notification_mod_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNotificationCount = (TextView) view.findViewById(R.id.notification_count_txt);

        ShapeDrawable shapedrawable = new ShapeDrawable(new OvalShape());
        shapedrawable.getPaint().setColor(getResources().getColor(R.color.main_fest_color));
        shapedrawable.setBounds(0,0,20,20);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotificationCount.setBackground(shapedrawable);
        } else {
            mNotificationCount.setBackgroundDrawable(shapedrawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The unread count is read on the timer thread and the badge is updated on the UI thread.
        // If the fragment is detached by then, the update is dropped.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                final int size = PreferencesFactory.getNotificationPrefs().getUnreadCount();
                if(getActivity() != null ) {
                    getActivity().runOnUiThread( new Runnable() {
                        public void run() {
                            if (size > 0) {
                                mNotificationCount.setText("" + size);

                                // Setting the width to the measured height keeps the oval
                                // background a circle around the digits.
                                mNotificationCount.setWidth(mNotificationCount.getMeasuredHeight());
                                mNotificationCount.setGravity(Gravity.CENTER);
                                mNotificationCount.setVisibility(View.VISIBLE);
                            } else {
                                mNotificationCount.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };

        mTimer = new Timer();
        // Runs once, 500 ms after each resume, not periodically.
        mTimer.schedule(mTimerTask, 500);
    }
};
