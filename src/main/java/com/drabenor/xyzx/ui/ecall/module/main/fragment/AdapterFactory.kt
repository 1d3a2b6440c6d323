/*
 * Builds the adapter behind the main fragment's grid of function tiles, one tile per FunctionList
 * entry. Each call to the factory makes a new adapter: createView inflates the shared
 * item_function layout, and bindView fills that view's icon and label and sets its tap action for
 * the entry it is given. Taps are wired through singleClick and mostly open one screen each. The
 * track and e-call tiles read the fragment's deviceMsg and ecallInfo when tapped, not when bound,
 * so they follow the fragment's state at tap time.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.album.AlbumActivity
import com.drabenor.xyzx.ui.ecall.base.RecyclerAdapter
import com.drabenor.xyzx.ui.ecall.call.EcallActivity
import com.drabenor.xyzx.ui.ecall.const_.FunctionList
import com.drabenor.xyzx.ui.ecall.extension.loadDrawable
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import com.drabenor.xyzx.ui.ecall.module.trip.TripHistoryActivity
import com.drabenor.xyzx.ui.preview.VideoActivity
import com.drabenor.xyzx.ui.recorder.NavigationActivity
import com.drabenor.xyzx.ui.recorder.PickPersonActivity
import com.drabenor.xyzx.ui.recorder.TakeVideoAndImgActivity
import com.drabenor.xyzx.ui.track.TrackActivity

import org.jetbrains.anko.startActivity

/**
 * Because it implements a function type with no arguments, an instance can be invoked as factory()
 * wherever an adapter supplier is expected.
 */
internal class AdapterFactory(
    private val fragment: MainFragment
): () -> RecyclerAdapter<FunctionList> {

    /**
     * Every invocation returns a fresh anonymous adapter, and all of them refer to the same
     * fragment for context, strings and navigation.
     */
    override fun invoke(): RecyclerAdapter<FunctionList> {

        return object: RecyclerAdapter<FunctionList>() {

            override fun createView(parent: ViewGroup, viewType: Int): View {

                // Passing the parent with attachToRoot false gives the item its layout params
                // while leaving it to the RecyclerView to attach the view.
                return LayoutInflater.from(fragment.requireContext())
                    .inflate(R.layout.item_function, parent, false)
            }

            /**
             * Views are recycled, so every branch sets both the icon and the label.
             */
            override fun View.bindView(data: FunctionList, position: Int) {
                // The cases differ only in drawable, string and target, so a new FunctionList
                // entry needs its own branch here or it lands in the blank else case.
                when (data) {
                    FunctionList.TRACK -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.track_car_intelli)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.track_of_car)

                        singleClick {
                            // Devices without e-call open the plain track screen
                            if (fragment.deviceMsg.value?.ecall == false) {
                                context.startActivity<TrackActivity>()
                            } else {
                                // With no ecallInfo, the tap goes to the fragment's activation
                                // handler instead of the trip history, and the e-call tile below
                                // makes the same choice.
                                if (fragment.ecallInfo == null) {
                                    fragment.onEcallActiveClicked()
                                } else {
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireContext(),
                                            TripHistoryActivity::class.java
                                        )
                                    )
                                }
                            }
                        }
                    }
                    FunctionList.CAPTURE -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.capture_vid_intelli)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.capture_on_the_moment)

                        singleClick {
                            // Here context is the item view's own context, taken from the View
                            // receiver of bindView, not the fragment's.
                            context.startActivity<TakeVideoAndImgActivity>()
                        }
                    }
                    FunctionList.ALBUM -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.picture_album_intelli)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.picture_ablum)

                        singleClick {
                            context.startActivity<AlbumActivity>()
                        }
                    }
                    FunctionList.ECALL -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.icon_ecall)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.e_call)
                        singleClick {
                            if (fragment.ecallInfo == null) {
                                fragment.onEcallActiveClicked()
                            } else {
                                fragment.startActivity(
                                    Intent(fragment.requireContext(), EcallActivity::class.java)
                                )
                            }
                        }
                    }
                    FunctionList.NAV -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.appoin_navigation_intelli)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.action_apply_navigation)

                        singleClick {
                            context.startActivity<NavigationActivity>()
                        }
                    }
                    FunctionList.PICK -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.wechat_pik_up)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.action_apply_access)

                        singleClick {
                            context.startActivity<PickPersonActivity>()
                        }
                    }

                    FunctionList.PREVIEW -> {
                        findViewById<ImageView>(R.id.iv_type)
                            .loadDrawable(R.drawable.icon_real_time_preview)
                        findViewById<TextView>(R.id.tv_type)
                            .text = fragment.getString(R.string.real_time_preview)

                        singleClick {
                            context.startActivity<VideoActivity>()
                        }
                    }
                    // VIDEO and LOCK have no tile of their own: a recycled view is emptied and its
                    // tap does nothing, so it keeps no earlier entry's icon, label or screen.
                    else -> {
                        findViewById<ImageView>(R.id.iv_type).setImageDrawable(null)
                        findViewById<TextView>(R.id.tv_type).text = ""
                        singleClick(null)
                    }
                }
            }
        }

    }

}
