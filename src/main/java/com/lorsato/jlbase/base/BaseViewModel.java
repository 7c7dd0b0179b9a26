package com.lorsato.jlbase.base;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel that also observes the lifecycle of the activity or fragment that obtained it
 * (BaseActivity / BaseFragment register it with addObserver); subclasses override the
 * DefaultLifecycleObserver callbacks they need.
 */
public abstract class BaseViewModel extends ViewModel implements DefaultLifecycleObserver {
}
