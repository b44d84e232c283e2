/*
 * Generic host screen: getIntent packs a fragment class name and a string parameter into an
 * Intent, and onCreate instantiates that fragment with the parameter in its arguments and places
 * it in fragment_container. The back key goes to the fragment when it is an MvpBaseFragment.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.bluecam.R;
import com.camera.fragment.MvpBaseFragment;

/**
 *@描述：承载 fragment_class 指定的Fragment，参数 fragment_param
 */
public class CommonActivity extends BaseActivity {

    private Fragment fragment;

    public static Intent getIntent(Context context, String param, Class<?> cls, String fragmentClass) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fragment_param", param);
        intent.putExtra("fragment_class", fragmentClass);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_screen);
        Bundle args = new Bundle();
        args.putString("fragment_param", getIntent().getStringExtra("fragment_param"));
        fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_class"), args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof MvpBaseFragment) {
            ((MvpBaseFragment<?, ?>) fragment).onKeyDown(keyCode, event);
            // Returning true consumes the back key, so the activity does not finish on its own;
            // the fragment's onKeyDown decides what back does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
