/*
 * Lets the user pick a time zone from a TimeZoneAdapter list and returns it as the "timezone"
 * extra with RESULT_OK. The initial choice comes from the caller's extra or, after recreation,
 * from saved state. Each tap updates both the adapter and mChosenTZ, so the choice survives
 * recreation. Done, through either the plain click listener or a NewButton action, returns the
 * adapter's chosen zone rather than the field.
 */
package com.mivavan.clockwiget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.TimeZoneAdapter;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.view.NewButton;

public class SelectTimeZoneActivity extends SherlockActivity {
    private ListView mListView;
    private View mDoneButton;
    private TimeZoneAdapter mAdapter;
    private UTimeZone mChosenTZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        // The saved value is used over the intent so that a choice made before recreation is not
        // lost.
        if (savedInstanceState == null) {
            mChosenTZ = getIntent().getParcelableExtra("timezone");
        } else {
            mChosenTZ = savedInstanceState.getParcelable("timezone");
        }
        setContentView(R.layout.timezones_layout);
        App.setupAds(this);
        setupView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("timezone", mChosenTZ);
        super.onSaveInstanceState(outState);
    }

    private void setupView() {
        mListView = (ListView) findViewById(R.id.lvTZs);
        // The choice is handed to the adapter before the adapter is attached to the list.
        mAdapter = new TimeZoneAdapter(getApplicationContext());
        mAdapter.setChosen(mChosenTZ);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                UTimeZone tz = mAdapter.getTimeZone(position);
                mAdapter.setChosen(tz);
                mChosenTZ = tz;
            }
        });
        mDoneButton = findViewById(R.id.btDone);
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the adapter's choice, which matches mChosenTZ because both are set
                // together at setup and on each tap.
                intent.putExtra("timezone", mAdapter.getChosenOne());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        if (mDoneButton instanceof NewButton) {
            NewButton.NAction action = new NewButton.NAction() {

                @Override
                public void perform() {
                    Intent intent = new Intent();
                    intent.putExtra("timezone", mAdapter.getChosenOne());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public int getTextString() {
                    return R.string.done;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_done;
                }
            };
            ((NewButton) mDoneButton).setAction(action);
        }
    }

}
