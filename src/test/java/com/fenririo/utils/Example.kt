/*
 * Not a test: the library used as an app would use it, run with `mvn -B test -Dtest=Example`.
 * The app's Application calls Utils.initUtils, its activity sets a layout through data binding and
 * gets a view model, then MMKVUtils, DateUtils and a FlowScope do their parts.
 */
package com.fenririo.utils

import android.app.Application
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.fenririo.utils.common.DateUtils
import com.fenririo.utils.common.MMKVUtils
import com.fenririo.utils.flow.FlowScope
import com.fenririo.utils.mvvm.BaseActivity
import com.fenririo.utils.mvvm.BaseViewModel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.initUtils(this)
    }
}

class ExampleViewModel : BaseViewModel()

class ExampleActivity : BaseActivity() {
    lateinit var binding: ViewDataBinding
    lateinit var viewModel: ExampleViewModel

    override fun onCreateView() {
        binding = setViewBinding(R.layout.example)
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = getViewModel(ExampleViewModel::class.java)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("layout root: ${activity.binding.root.javaClass.simpleName}, view model: ${activity.viewModel.javaClass.simpleName}")

        MMKVUtils.putString("greeting", "hello")
        println("MMKV greeting: ${MMKVUtils.getString("greeting")}")

        println("formatted: ${DateUtils.getStringByFormat(1_700_000_000_000L, DateUtils.dateFormatYMDHM)}")

        val scope = FlowScope("example")
        val collected = CopyOnWriteArrayList<Int>()
        runBlocking { scope.collect(flowOf(1, 2, 3)) { collected.add(it) }.join() }
        scope.release()
        println("flow collected: $collected")
    }
}
