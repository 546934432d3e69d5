/*
 * Binds AlarmActivity at runtime. onCreate fetches the NetworkManager and RadioManager singletons,
 * then setContentView tells this activity's notifier to run onViewChanged. That looks up every
 * view field by id, attaches one shared listener to the seven day buttons and one to the set
 * button, and finally calls init, so init sees bound views and managers.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires the views, click listeners and manager beans of AlarmActivity; this is the
 * class the app starts.
 */
public final class AlarmActivity_ extends AlarmActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_; notifying it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current so the registration in init_ lands here; the previous notifier is restored
        // right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The managers are assigned before super.onCreate and before init reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and then calls init.
        setContentView(R.layout.activity_alarm);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; the typed casts in onViewChanged are where a mismatched view
        // type would fail.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkManager = NetworkManager_.getInstance_(this);
        radioManager = RadioManager_.getInstance_(this);
    }

    /**
     * Every setContentView overload notifies after the layout is set, so views are bound whichever
     * overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; only the buttons are null-checked before listeners
        // are attached, and init uses the other views directly.
        backLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.backLayout);
        title = (TextView) hasViews.internalFindViewById(R.id.radioTitleName);
        timePicker = (TimePicker) hasViews.internalFindViewById(R.id.timerPicker);
        repeatCheckbox = (CheckBox) hasViews.internalFindViewById(R.id.checkbox);
        setButton = (Button) hasViews.internalFindViewById(R.id.alarmSetButton);
        mondayButton = (Button) hasViews.internalFindViewById(R.id.alarm_H);
        tuesdayButton = (Button) hasViews.internalFindViewById(R.id.alarm_K);
        wednesdayButton = (Button) hasViews.internalFindViewById(R.id.alarm_Sze);
        thursdayButton = (Button) hasViews.internalFindViewById(R.id.alarm_Cs);
        fridayButton = (Button) hasViews.internalFindViewById(R.id.alarm_P);
        saturdayButton = (Button) hasViews.internalFindViewById(R.id.alarm_Szo);
        sundayButton = (Button) hasViews.internalFindViewById(R.id.alarm_V);
        // One listener serves all seven days; dayPressed tells them apart by view id.
        View.OnClickListener dayListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmActivity_.this.dayPressed(view);
            }
        };
        for (Button day : new Button[]{mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton}) {
            if (day != null) {
                day.setOnClickListener(dayListener);
            }
        }
        if (setButton != null) {
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmActivity_.this.setPressed();
                }
            });
        }
        // Called last, once every field and listener is in place.
        init();
    }
}
