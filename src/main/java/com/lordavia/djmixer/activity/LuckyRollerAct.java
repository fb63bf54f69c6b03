/*
 * Shows LuckyRollerFragment inside the R.id.content container. It adds a back button that closes
 * the screen and reports the page to analytics on every start.
 */
package com.lordavia.djmixer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lordavia.djmixer.manager.Analytics;
import com.lordavia.djmixerplayer.R;

public class LuckyRollerAct extends BaseActivity {
    private LuckyRollerFragment rollerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lucky_roller);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation. After the activity is recreated, the
        // fragment manager restores it, and adding it again would stack a second copy.
        if(savedInstanceState == null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            rollerFragment = LuckyRollerFragment.newInstance();
            transaction.add(R.id.content, rollerFragment,"LucyRollerFgt");
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported with a fixed page name each time the screen starts.
        Analytics.getInstance().trackPage("抽奖界面");
    }
}
