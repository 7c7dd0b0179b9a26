/*
 * Base activity that runs ActivityFixUtil's interception on creation and hands out activity-scoped
 * BaseViewModel instances registered as observers of the activity's lifecycle.
 */
package com.lorsato.jlbase.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorsato.jlbase.util.ActivityFixUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so it sees savedInstanceState before AppCompatActivity
        // restores from it.
        ActivityFixUtil.INSTANCE.intercept(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected <T extends BaseViewModel> T getViewModel(@NonNull Class<T> modelClass) {
        T viewModel = new ViewModelProvider(this).get(modelClass);
        getLifecycle().addObserver(viewModel);
        return viewModel;
    }
}
