/*
 * Shows a settings screen for the clock and writes each change to the Preferences singleton as
 * soon as the user makes it, with no separate save step. applyLocale attaches this class as the
 * listener for the toolbar, seek bar, cards, check boxes, radio group and label field, and then
 * calls loadSettings to push stored values, or defaults, into those widgets. Because the listeners
 * are attached before loading, loading fires them and they write the same values back. Colour
 * cards go through showColorPicker with a numeric target code that picks the preference key and
 * the swatch to update. Reset clears everything except the purchase flag and the app language, and
 * users who have not purchased see native content ads when online.
 */
package com.prilavex.nightclock.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.appcompat.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorSelectedListener
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeContentAd
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.base.BaseActivity
import com.prilavex.nightclock.settings.ConnectivityHelper
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.CircularTextView
import com.prilavex.nightclock.widget.CustomCheckBox
import com.prilavex.nightclock.widget.CustomEdittext
import com.prilavex.nightclock.widget.CustomTextview

/**
 * The activity handles check boxes and the font radio group through its two onCheckedChanged
 * overloads. Card taps go to the onClick override, which is reached because the cards are
 * registered with this as their click listener.
 */
class SettingActivity: BaseActivity(), CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // All widget wiring and the first load of values happen here, so the views from
        // activity_setting must already be inflated by the line above.
        applyLocale()
    }

    /**
     * Sets up every listener before it calls loadSettings at the end. Widgets are written only
     * after they are wired, so every value loaded here is also echoed back to Preferences through
     * the handlers.
     */
    fun applyLocale()
    {

        var toolbar = findViewById<Toolbar>(R.id.act_setting_toolbar);
        setSupportActionBar(toolbar)
        // The support action bar exists right after setSupportActionBar, so the non-null assertion
        // holds here.
        var actionbar = supportActionBar!!;
        actionbar.setDisplayHomeAsUpEnabled(true)
        // The navigation arrow closes the screen directly instead of going through the activity's
        // up navigation.
        toolbar.setNavigationOnClickListener( { finish() })


        // The seek bar stores the clock size as an offset from 50. Progress 0 saves 50, and
        // progress 70 saves 120, so loadSettings has to subtract the same 50 when it restores the
        // bar.
        findViewById<AppCompatSeekBar>(R.id.activity_setting_seekbar_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var preferences = Preferences.getInstance()!!
                // This runs for every progress change, including ones made in code. Setting
                // progress in loadSettings therefore also rewrites the size preference when the
                // value differs.
                preferences.putValue(getString(R.string.prefKeyClockSize),50 + progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }


        })

        // All cards share the onClick override below, which compares the tapped view with each
        // card to find the action.
        findViewById<CardView>(R.id.activity_setting_card_alarm).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_bgcolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_number_color).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_secondcolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_minutehourscolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_labelcolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_digitalclockcolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_datecolor).setOnClickListener(this)
        findViewById<CardView>(R.id.activity_setting_card_reset).setOnClickListener(this)
        // The time-format boxes, the visibility toggles and the font group all funnel into the
        // shared onCheckedChanged handlers, which switch on the view id.
        findViewById<CheckBox>(R.id.activity_setting_ck_speaktime).setOnCheckedChangeListener(this)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_12hr).setOnCheckedChangeListener(this)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_24hr).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.activity_setting_ck_show_secondhand).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.activity_setting_ck_show_digitalclock).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.activity_setting_ck_show_date).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.activity_setting_rbg_font).setOnCheckedChangeListener(this)
        // Only onTextChanged does work. The label is saved on every keystroke, so no commit step
        // is needed when the screen closes.
        findViewById<CustomEdittext>(R.id.activity_setting_edt_label).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                var preferences = Preferences.getInstance()!!
                // The stored label is trimmed, so leading and trailing spaces typed by the user
                // are never persisted, although they stay visible in the field.
                preferences.putValue(getString(R.string.prefKeyLabel),charSequence.toString().trim())
            }

        })


        // Ads load only when the purchase flag is false or unset and the connectivity check
        // passes. Each slot starts its own request, and showAd repeats the connectivity check for
        // each one.
        var ispurchase = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase),false) as Boolean
        if(!ispurchase && ConnectivityHelper.checkInternet(this, false, false, false)) {

            // Each card is filled on its own. A slot whose request fails is hidden, and the other
            // slots are not affected.
            showAd(findViewById(R.id.card_nativead1))
            showAd(findViewById(R.id.card_nativead2))
            showAd(findViewById(R.id.card_nativead3))

        }

        // The three interval boxes are independent booleans, so more than one can be checked at
        // the same time, unlike the 12/24-hour pair.
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_15minute).setOnCheckedChangeListener(this)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_30minute).setOnCheckedChangeListener(this)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_1hour).setOnCheckedChangeListener(this)

        var linearalarm = findViewById<CardView>(R.id.activity_setting_card_alarm)
        // The alarm card is hidden below KitKat. onClick checks the same version again before it
        // opens the alarm app.
        linearalarm.visibility = if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) View.GONE else View.VISIBLE

        // Must come last, because loadSettings relies on every listener above already being
        // attached so that loaded values are mirrored back to Preferences.
        loadSettings()
    }

    /**
     * Fills every control from Preferences, falling back to a default for any missing key. Both
     * applyLocale and the reset dialog call it, and after a reset every default used here becomes
     * the new stored value through the listeners.
     */
    private fun loadSettings(){
        // Each of the six font radio buttons previews its own typeface, loaded by child position 0
        // to 5. That position is the same number the font preference stores.
        var radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(0) as RadioButton
        radiobutton.typeface = AppNightClocks.getInstance()!!.loadTypeface(0)
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(1) as RadioButton
        radiobutton.typeface = AppNightClocks.getInstance()!!.loadTypeface(1)
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(2) as RadioButton
        radiobutton.typeface =  AppNightClocks.getInstance()!!.loadTypeface(2)
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(3) as RadioButton
        radiobutton.typeface =  AppNightClocks.getInstance()!!.loadTypeface(3)
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(4) as RadioButton
        radiobutton.typeface =  AppNightClocks.getInstance()!!.loadTypeface(4)
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(5) as RadioButton
        radiobutton.typeface =  AppNightClocks.getInstance()!!.loadTypeface(5)

        // The stored font index is used directly as a child position. It must stay in the range 0
        // to 5, or getChildAt returns no RadioButton and the cast fails. With no stored value, the
        // first font is checked.
        radiobutton = findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyFontStyle),0) as Int) as RadioButton
        radiobutton.isChecked = true


        // Reverses the +50 offset from the seek bar listener. The default size of 100 becomes
        // progress 50, and a stored 120 becomes progress 70.
        findViewById<AppCompatSeekBar>(R.id.activity_setting_seekbar_size).progress = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyClockSize), 100) as Int - 50
        // Each swatch shows the stored colour or a default. These defaults must stay identical to
        // the ones onClick passes to showColorPicker, so the picker opens on the colour the swatch
        // shows. The second-hand colour defaults to red and the rest default to white.
        findViewById<CircularTextView>(R.id.activity_setting_tv_bgcolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_numbercolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyNumberColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_secondcolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeySecondColor),ContextCompat.getColor(this, R.color.colorRed)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_minutehourscolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyMinuteHoursColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_digitalclockcolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyDigitalClockColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_datecolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyDateColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
        findViewById<CircularTextView>(R.id.activity_setting_tv_labelcolor).setsolidcolor(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyLabelColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)

        // Speaking the time and showing the second hand both default to on when no value is
        // stored.
        findViewById<CheckBox>(R.id.activity_setting_ck_show_secondhand).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowSecond),true) as Boolean)
        findViewById<CheckBox>(R.id.activity_setting_ck_speaktime).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyisSpeak),true) as Boolean)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_12hr).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyis12Hr),true) as Boolean)
        // The 24-hour box is always derived from the 12-hour one rather than read from storage,
        // because only the is12Hr key exists. With no stored value the screen opens in 12-hour
        // mode.
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_24hr).setChecked(!findViewById<CustomCheckBox>(R.id.activity_setting_ck_12hr).isChecked)

        // The label defaults to the prilavex string resource. setText fires onTextChanged, which
        // immediately stores the trimmed text.
        findViewById<CustomEdittext>(R.id.activity_setting_edt_label).setText(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyLabel),getString(R.string.prilavex)) as String)

        // When the label is not empty, the cursor is moved to the end of its trimmed text. For an
        // empty label, no selection is set.
        if(findViewById<CustomEdittext>(R.id.activity_setting_edt_label).text.toString().trim().length > 0)
        {
            findViewById<CustomEdittext>(R.id.activity_setting_edt_label).setSelection(findViewById<CustomEdittext>(R.id.activity_setting_edt_label).text.toString().trim().length)
        }

        findViewById<CheckBox>(R.id.activity_setting_ck_show_digitalclock).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowDigitalClock), true) as Boolean)
        findViewById<CheckBox>(R.id.activity_setting_ck_show_date).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyShowDate), true) as Boolean)

        // The defaults here leave only the one-hour interval checked on a fresh install.
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_15minute).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyInterval15minute), false) as Boolean)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_30minute).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyInterval30minute), false) as Boolean)
        findViewById<CustomCheckBox>(R.id.activity_setting_ck_interval_1hour).setChecked(Preferences.getInstance()!!.getValue(getString(R.string.prefKeyInterval1hour), true) as Boolean)
    }

    /**
     * Maps each check box id to its preference key. It runs for user taps and also for every
     * setChecked in loadSettings, so the stored value always follows the box state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
       when(buttonView!!.id)
       {
           R.id.activity_setting_ck_show_secondhand -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyShowSecond),isChecked)
           R.id.activity_setting_ck_speaktime -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyisSpeak),isChecked)
           // The 12/24-hour boxes act as a pair. Checking one unchecks the other, and both
           // branches save the 12-hour state, so 24-hour checked saves is12Hr false. The nested
           // setChecked call re-enters this handler, and the recursion stops once a box is already
           // in the requested state, because CompoundButton only notifies listeners when its state
           // actually changes.
           R.id.activity_setting_ck_24hr -> { findViewById<CustomCheckBox>(R.id.activity_setting_ck_12hr).setChecked(!isChecked)
                                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyis12Hr),!isChecked)}
           // This mirrors the 24-hour branch. Checking 12-hour saves true and unchecks 24-hour,
           // which re-enters with isChecked false and writes the same value again.
           R.id.activity_setting_ck_12hr -> {findViewById<CustomCheckBox>(R.id.activity_setting_ck_24hr).setChecked(!isChecked)
                                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyis12Hr),isChecked)}
           R.id.activity_setting_ck_show_digitalclock -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyShowDigitalClock), isChecked)
           R.id.activity_setting_ck_show_date -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyShowDate), isChecked)

           // Each interval box writes only its own key. Nothing here unchecks the others.
           R.id.activity_setting_ck_interval_15minute -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyInterval15minute), isChecked)
           R.id.activity_setting_ck_interval_30minute -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyInterval30minute), isChecked)
           R.id.activity_setting_ck_interval_1hour -> Preferences.getInstance()!!.putValue(getString(R.string.prefKeyInterval1hour), isChecked)
       }
    }

    /**
     * Ignores checkedId and instead scans the six buttons in order, saving the position of the
     * first one that is checked. If none is checked, nothing is written. The saved number is the
     * child index that loadSettings uses to restore the selection.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        // The order of this if-chain has to match the child order in the layout, because
        // loadTypeface and loadSettings both treat the position as the font number.
        if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(0) as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 0)
        }
        else if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(1) as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 1)
        }
        else if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(2) as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 2)
        }
        else if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(3) as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 3)
        }
        else if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(4)as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 4)
        }
        else if((findViewById<RadioGroup>(R.id.activity_setting_rbg_font).getChildAt(5) as RadioButton).isChecked)
        {
            Preferences.getInstance()!!.putValue(getString(R.string.prefKeyFontStyle), 5)
        }

    }


    /**
     * Finds the action by comparing the tapped view with each card through findViewById. A view
     * that matches no card is ignored.
     */
    override fun onClick(v: View) {
        when(v)
        {
            // Target codes 1 to 7 tell showColorPicker which key and swatch to update. For
            // example, the number colour card passes 2, and picking a colour then saves to
            // prefKeyNumberColor and repaints the number swatch.
            findViewById<CardView>(R.id.activity_setting_card_bgcolor) -> showColorPicker(1,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyBackGroundColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_number_color) -> showColorPicker(2,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyNumberColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_secondcolor) -> showColorPicker(3,Preferences.getInstance()!!.getValue(getString(R.string.prefKeySecondColor),ContextCompat.getColor(this, R.color.colorRed)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_minutehourscolor) -> showColorPicker(4,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyMinuteHoursColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_labelcolor) -> showColorPicker(5,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyLabelColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_digitalclockcolor) -> showColorPicker(6,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyDigitalClockColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            findViewById<CardView>(R.id.activity_setting_card_datecolor) -> showColorPicker(7,Preferences.getInstance()!!.getValue(getString(R.string.prefKeyDateColor),ContextCompat.getColor(this, R.color.colorWhite)) as Int)
            // Reset only opens a confirmation dialog. Nothing is cleared until the user taps Yes.
            findViewById<CardView>(R.id.activity_setting_card_reset)-> showResetDialog()
            // This version check matches the one that hides the card in applyLocale.
            findViewById<CardView>(R.id.activity_setting_card_alarm) -> if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){ // API 19 and above: open the alarm app
                openAlarmApp()
            }

        }
    }

    /**
     * Opens a colour wheel that starts on the current colour. Only the positive button stores
     * anything: the live selection listener and the cancel button both do nothing, so dismissing
     * the dialog leaves the setting unchanged.
     */
    private fun showColorPicker(target: Int, color:Int){

        // The dialog is built and shown in one chain, so the activity keeps no reference to it.
        ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.cheese_color4))
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .setOnColorSelectedListener(NoOpColorListener)
                .setPositiveButton(getString(R.string.alert_ok), object : ColorPickerClickListener{
                    // selectedColor is the colour chosen on the wheel when OK is pressed.
                    // allColors is not used.
                    override fun onClick(dialog: DialogInterface?, selectedColor: Int, allColors: Array<out Int?>?) {
                        // Each target writes the preference first and then repaints the matching
                        // swatch, so the screen and storage stay in step. A target outside 1 to 7
                        // does nothing.
                        when(target){
                            1 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyBackGroundColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_bgcolor).setsolidcolor(selectedColor)

                                }
                            2 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyNumberColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_numbercolor).setsolidcolor(selectedColor)

                            }
                            3 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeySecondColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_secondcolor).setsolidcolor(selectedColor)
                            }
                            4 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyMinuteHoursColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_minutehourscolor).setsolidcolor(selectedColor)
                            }

                            5 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyLabelColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_labelcolor).setsolidcolor(selectedColor)
                            }
                            6 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyDigitalClockColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_digitalclockcolor).setsolidcolor(selectedColor)
                            }
                            7 -> {
                                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyDateColor),selectedColor)
                                findViewById<CircularTextView>(R.id.activity_setting_tv_datecolor).setsolidcolor(selectedColor)
                            }

                        }
                    }

                })
                .setNegativeButton(getString(R.string.alert_cancel), NoOpDialogListener)
                .build()
                .show()
    }


    /**
     * A stateless singleton shared by every picker dialog, used for the cancel button.
     */
    private object NoOpDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            // Do nothing.
        }
    }

    /**
     * Ignores colour changes while the user drags on the wheel, so only the OK callback saves a
     * colour.
     */
    private object NoOpColorListener : OnColorSelectedListener {
        override fun onColorSelected(selectedColor: Int) {
            // Do nothing.
        }
    }

    /**
     * Builds a confirmation dialog from the dialog_are_you_sure layout. It has no title, fills the
     * width, and can only be closed through its Yes and No views.
     */
    fun showResetDialog()
    {
        var builder = androidx.appcompat.app.AlertDialog.Builder(this)
        // Inflated with a null parent because the dialog supplies its own container when setView
        // attaches the layout.
        val view = this.layoutInflater.inflate(R.layout.dialog_are_you_sure, null)
        builder.setView(view)

        var dialog= builder.create();

        // Must be called before the dialog is shown, which is why it comes right after create and
        // before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var params = WindowManager.LayoutParams()
        var window = dialog.window

        if (null != window) {
            // Copies the window's current attributes first, so that only width and height change
            // when params are assigned back below.
            params.copyFrom(window.attributes)
        }

        // Full width with content height makes the custom layout span the screen horizontally.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        if (null != window) {
            window.attributes = params
        }

        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do not close the dialog, so the user must choose Yes or
        // No.
        dialog.setCancelable(false)

        var tvMessage=view.findViewById<CustomTextview>(R.id.dialog_warning_tvMessage)
        tvMessage.setText(getString(R.string.msw_reset))

        var tvYes=view.findViewById<CustomTextview>(R.id.dialog_warning_tvYes)
        var tvNo=view.findViewById<CustomTextview>(R.id.dialog_warning_tvNo)

        // Reset keeps the purchase flag and the language by reading them before clearAll and
        // writing them back afterwards. If they were read after the clear, both would be lost.
        tvYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // Read with defaults of false and 0, so an unset value comes back as those
                // defaults and is then stored explicitly.
                var ispurshed = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyPurchase),false)
                var currentLan = Preferences.getInstance()!!.getValue(getString(R.string.prefKeyAppLanguage),0)
                // Removes every stored setting, including label, colours, size, font and toggles.
                Preferences.getInstance()!!.clearAll()
                // Reloading right after the clear shows the defaults. Because the listeners fire,
                // most defaults are written back into Preferences.
                loadSettings();
                // Restored only after loadSettings, so the values saved before the clear are what
                // remain stored.
                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyPurchase),ispurshed)
                Preferences.getInstance()!!.putValue(getString(R.string.prefKeyAppLanguage),currentLan)
            }
        })
        // No just closes the dialog and leaves all settings unchanged.
        tvNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }
        })

        dialog.show()


    }


    /**
     * Loads one native content ad into the given card. The card is shown when an ad arrives and
     * hidden when loading fails. Each call inflates its own ad view and builds its own loader.
     */
    public fun showAd(cardView: CardView) {

        // Checks connectivity again on every call, so callers that skip the check still make no
        // request while offline.
        if(ConnectivityHelper.checkInternet(this, false, false, false)) {
            // ad_content must have a NativeContentAdView as its root, or this cast fails.
            var adView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.ad_content, null) as NativeContentAdView

            // The ad unit id comes from the nativeadvanceid resource. Only content ads are
            // requested, through forContentAd.
            var builder = AdLoader.Builder(this, resources.getString(R.string.nativeadvanceid))
                    .forContentAd(object : NativeContentAd.OnContentAdLoadedListener {
                        // Fills the ad view first, then replaces whatever the card held before, so
                        // the card ends up with exactly one ad view.
                        override fun onContentAdLoaded(ad: NativeContentAd) {
                            populateAdView(ad, adView);
                            cardView.removeAllViews()
                            cardView.addView(adView)
                            cardView.visibility = View.VISIBLE
                        }

                    })
                    .withAdListener(object : AdListener() {
                        // A failed load hides the card, so no empty slot stays visible.
                        override fun onAdFailedToLoad(errorCode: Int) {
                            cardView.visibility = View.GONE
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder()
                            .build())
                    .build();

            // The request is sent asynchronously, and the listeners above run when it completes.
            builder.loadAd(AdRequest.Builder().build());
        }

    }

    /**
     * Registers the headline, image, body and call-to-action views with the ad view, copies the
     * ad's assets into them, and finally attaches the ad object.
     */
    fun populateAdView(nativeContentAd: NativeContentAd, adView:NativeContentAdView) {
        // The ids must exist in ad_content, because the casts below assume the headline, body and
        // call-to-action views are TextViews.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline))
        adView.setImageView(adView.findViewById(R.id.contentad_image))
        adView.setBodyView(adView.findViewById(R.id.contentad_body))
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action))

        (adView.getHeadlineView() as TextView).setText(nativeContentAd.getHeadline())
        (adView.getBodyView() as TextView).setText(nativeContentAd.getBody())
        (adView.getCallToActionView() as TextView).setText(nativeContentAd.getCallToAction())

        // Only the first image is shown. When the ad has no images, the image view keeps whatever
        // the layout gave it.
        val images = nativeContentAd.getImages()
        if (images.size > 0) {
            (adView.getImageView() as ImageView).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd)
    }

    /**
     * If the package named by the alarm string is installed, it is launched. Otherwise the store
     * page for that package opens, using marketurl and then rateUrl if the first intent throws.
     */
    public fun openAlarmApp()
    {
        // The alarm string is used as a package name, both for this installed check and as the
        // suffix of the store URLs.
        if(isPackageInstalled(getString(R.string.alarm)) )
        {
            try {
                // If the launch throws, the exception is caught and ignored, so the tap then does
                // nothing.
                startActivity(packageManager.getLaunchIntentForPackage(getString(R.string.alarm)))
            }
            catch (ex: Exception)
            {

            }
        }
        else
        {
            try {
                // The store URL is the marketurl prefix followed by the package name. If no
                // activity handles it, the catch below retries with the rateUrl prefix.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.marketurl)+getString(R.string.alarm))))
            }
            catch(ex:Exception)
            {
                // This fallback sits inside the catch block, so it runs only when the first store
                // intent throws.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUrl)+getString(R.string.alarm))))
            }
        }


    }
    /**
     * Walks the full list of installed packages and returns true on the first exact name match. It
     * returns false for an empty list or when nothing matches.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val pm = packageManager
        // GET_ACTIVITIES makes each returned entry carry its activity list, but only packageName
        // is used in the loop.
        var packages = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES)
        for (packageInfo in packages) {
            if (packageInfo?.packageName == packageName)
                return true
        }
        return false
    }

    /**
     * Back closes the screen directly. All settings are already saved, because each control writes
     * to Preferences as soon as it changes.
     */
    override fun onBackPressed() {
        finish()
    }
}
