/*
 * Shows a feedback form with a rating radio group and a note field and, on submit, hands them to a
 * mail app. onClick reacts to the submit button, and validateRating stops the send when nothing is
 * checked. The checked button is then mapped to a label string, and sendFeedback builds the mail
 * intent. setupViews hides the banner ad or loads it, depending on the stored purchase flag. Views
 * are looked up through findCachedView, whose cache is emptied in onDestroyView.
 */
package com.prilavex.nightclock.feedback

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.base2.BaseFragment
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.widget.CustomButton
import com.prilavex.nightclock.widget.CustomEdittext

class FeedbackFragment : BaseFragment() {


    /**
     * Tries ACTION_SENDTO with a mailto URI first. If no activity resolves it, the same recipient,
     * subject and text are sent as plain text through a chooser. Any exception while starting
     * either intent is printed and dropped.
     */
    private fun sendFeedback(rating: String, feedbackNote: String) {
        try {
            val send = Intent(Intent.ACTION_SENDTO)
            send.data = Uri.parse(getString(R.string.mailto))
            send.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_feedback_subject))
            // Example: rating Good and note nice give the body string, a space, Good, a space,
            // nice.
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_feedback_body) + " " + rating + " " + feedbackNote)

            if (send.resolveActivity(activity!!.packageManager) != null) {
                startActivity(send)
            } else {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_mail)))
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_feedback_subject))
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_feedback_body) + " " + rating + " " + feedbackNote)
                startActivity(Intent.createChooser(i, getString(R.string.send_feedback)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true only when a rating is checked, and onClick builds the message only after this
     * passes.
     */
    private fun validateRating(): Boolean{
        // A RadioGroup reports View.NO_ID when no button is checked. In that case a dialog is shown and
        // nothing is sent.
        if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == View.NO_ID) {
            UiHelper.showMessageDialog(activity!!,"",getString(R.string.error_msg_feedback),getString(R.string.alert_ok),"",false,false)
            return false
        }
        return true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_back, container, false)
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lazily creates the map. A cached non-null view is returned directly; otherwise the view is
     * looked up in the root view and stored, so an id that finds nothing is looked up again on
     * each call.
     */
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        if(viewCache!![viewId] != null){
            return viewCache!![viewId]
        }

        // Null before the view exists or after it is destroyed.
        val rootView = view ?: return null
        rootView.findViewById<View?>(viewId).apply {
            viewCache!![viewId] = this
        }

        return viewCache!![viewId]
    }

    override fun clearViews() {
        if (viewCache != null) viewCache!!.clear()
    }

    override fun setupViews(view: View) {
        (activity as MainActivity).showTitle(R.string.label_feedback, true)

        // An unset purchase flag counts as not purchased, so the ad is shown and loaded.
        val isPurchased = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase), false) as Boolean

        if(isPurchased){
            (findCachedView(R.id.frfeed_bannerAdView) as AdView).visibility = View.GONE
        } else {
            (findCachedView(R.id.frfeed_bannerAdView) as AdView).visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            (findCachedView(R.id.frfeed_bannerAdView) as AdView).loadAd(adRequest)
        }

        (findCachedView(R.id.feedback_fragment_btn_submit) as CustomButton).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * super.onClick runs first; this override handles only the submit button.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        if (v == findCachedView(R.id.feedback_fragment_btn_submit)) {
            if(validateRating()){
                // Stays empty when the checked id matches none of the five buttons.
                var feedbackRating = ""

                if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == R.id.feedback_fragment_rb_excellent)
                    feedbackRating = getString(R.string.label_excellent)
                else if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == R.id.feedback_fragment_rb_good)
                    feedbackRating = getString(R.string.label_good)
                else if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == R.id.feedback_fragment_rb_ok)
                    // The ok choice reuses the alert_ok string as its label.
                    feedbackRating = getString(R.string.alert_ok)
                else if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == R.id.feedback_fragment_rb_notgreat)
                    feedbackRating = getString(R.string.label_not_great)
                else if ((findCachedView(R.id.feedback_fragment_rg_experience) as RadioGroup).checkedRadioButtonId == R.id.feedback_fragment_rb_bed)
                    feedbackRating = getString(R.string.label_bad)

                // The note is trimmed, so leading and trailing spaces never reach the mail body.
                val feedbackNote = (findCachedView(R.id.feedback_fragment_edt_note) as CustomEdittext).text.toString()
                sendFeedback(feedbackRating, feedbackNote.trim())
            }
        }

    }

}
