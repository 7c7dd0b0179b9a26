/*
 * Checks that BaseActivity and BaseFragment cache one view model per owner and attach it to that
 * owner's lifecycle. EventsViewModel records the callbacks it receives, and VmActivity and
 * VmFragment expose getViewModel and getViewModelOfActivity so the test can compare instances and
 * the recorded order.
 */
package com.lorsato.jlbase.base

import androidx.lifecycle.LifecycleOwner
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

class EventsViewModel : BaseViewModel() {
    val events = mutableListOf<String>()
    override fun onCreate(owner: LifecycleOwner) { events += "create" }
    override fun onResume(owner: LifecycleOwner) { events += "resume" }
    override fun onDestroy(owner: LifecycleOwner) { events += "destroy" }
}

class VmActivity : BaseActivity() {
    fun vm() = getViewModel(EventsViewModel::class.java)
}

class VmFragment : BaseFragment() {
    fun vm() = getViewModel(EventsViewModel::class.java)
    fun activityVm() = getViewModelOfActivity(EventsViewModel::class.java)
}

@RunWith(AndroidJUnit4::class)
class BaseActivityTest {
    @Test
    fun getViewModelGivesTheSameLifecycleObservingInstance() {
        val controller = Robolectric.buildActivity(VmActivity::class.java).setup()
        val activity = controller.get()
        // Fetched only after setup() has resumed the activity, yet it still records create and
        // resume, because a lifecycle replays the earlier events to a newly added observer.
        val vm = activity.vm()
        assertSame(vm, activity.vm())

        val fragment = VmFragment()
        assertNull(fragment.activityVm()) // not attached
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val fragmentVm = fragment.vm()
        assertSame(fragmentVm, fragment.vm())
        // Fragment and activity scopes give different instances, while getViewModelOfActivity
        // returns the activity's.
        assertNotSame(vm, fragmentVm)
        assertSame(vm, fragment.activityVm())

        controller.pause().stop().destroy()
        // registered twice with the activity, once more by the fragment: each lifecycle is observed once
        assertEquals(listOf("create", "resume", "create", "resume", "destroy", "destroy"), vm.events)
        // The fragment's own view model sees only the fragment's lifecycle: one create, resume and
        // destroy.
        assertEquals(listOf("create", "resume", "destroy"), fragmentVm.events)
    }
}
