/*
 * Shows a bug report form, validates its answers, and sends them as a YandexMetrica event. Tapping
 * submit sets isSubmitted and runs submitFormDetails, which checks every field in one pass so that
 * all errors show together. Answer 1, answer 6 and a real spinner choice are required, while
 * answers 2 to 4 are optional. Once isSubmitted is true, the text watchers and onItemSelected
 * restyle each required field live as the user edits it. On success the answers are nested under
 * the device id and reported, the keyboard is hidden, and the form is swapped for an animation and
 * cleared.
 */
package com.cyberia.ui.activities

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyberia.BaseActivity
import com.cyberia.R
import com.cyberia.databinding.ActivityReportBugBinding
import com.cyberia.utils.Util
import com.yandex.metrica.YandexMetrica
import java.util.HashMap
import java.util.regex.Pattern
import xyz.teamgravity.checkinternet.CheckInternet

class ReportBugActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    private val binding by lazy { ActivityReportBugBinding.inflate(layoutInflater) }
    /**
     * Spinner entries; onItemSelected indexes into this same array by position, so it must match
     * the adapter's data.
     */
    private val bugRelated: Array<String> by lazy { resources.getStringArray(R.array.report_bug_array) }
    /**
     * Starts as the choose_one text, which submitFormDetails treats as "nothing chosen" until the
     * user picks another entry.
     */
    private var selectedBugType = ""
    /**
     * Matches any single character that is not a letter, digit or space, in either case. For
     * example, "#crash" fails because of '#', while "Crash" passes.
     */
    private val pattern: Pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE)
    /**
     * Set on the first submit attempt and not reset in this class, so errors only appear after the
     * user has tried to submit once.
     */
    private var isSubmitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
    }

    private fun initUI() {
        binding.lottieAnimationView.visibility = View.GONE
        selectedBugType = getString(R.string.choose_one)
        initView()
        binding.ivBack.setOnClickListener { finish() }
    }

    private fun initView() {
        // The dropdown is backed by the same bugRelated array that onItemSelected reads by
        // position.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, bugRelated)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.answer5Spinner.adapter = adapter
        binding.answer5Spinner.onItemSelectedListener = this
        ViewCompat.setBackgroundTintList(
            binding.attachmentBackground,
            ColorStateList.valueOf(resources.getColor(R.color.white))
        )
        binding.attachmentList.layoutManager = LinearLayoutManager(this)
        binding.submitForm.setOnClickListener(View.OnClickListener {
            isSubmitted = true
            submitFormDetails()
        })

        // Clears or shows the answer 1 error as the user types, but only after a submit attempt;
        // whitespace-only text counts as empty.
        binding.answer1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (isSubmitted) {
                    if (!TextUtils.isEmpty(binding.answer1.text.toString().trim())) {
                        binding.answer1.background = ContextCompat.getDrawable(
                            this@ReportBugActivity,
                            R.drawable.bg_round_corner_grey_border
                        )
                        binding.error1.visibility = View.GONE
                    } else {
                        binding.answer1.background = ContextCompat.getDrawable(
                            this@ReportBugActivity,
                            R.drawable.bg_round_corner_red_border
                        )
                        binding.error1.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Same live check as for answer 1, for the other required text field.
        binding.answer6.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (isSubmitted) {
                    if (!TextUtils.isEmpty(binding.answer6.text.toString().trim())) {
                        binding.answer6.background = ContextCompat.getDrawable(
                            this@ReportBugActivity,
                            R.drawable.bg_round_corner_grey_border
                        )
                        binding.error6.visibility = View.GONE
                    } else {
                        binding.answer6.background = ContextCompat.getDrawable(
                            this@ReportBugActivity,
                            R.drawable.bg_round_corner_red_border
                        )
                        binding.error6.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * Each block below runs even after an earlier one fails, so every failing field is marked in a
     * single tap, and several toasts may queue one after another.
     */
    private fun submitFormDetails() {
        val ques1 = binding.answer1.text.toString().trim()
        val ques2 = binding.answer2.text.toString().trim()
        val ques3 = binding.answer3.text.toString().trim()
        val ques4 = binding.answer4.text.toString().trim()
        val ques6 = binding.answer6.text.toString().trim()
        val ques5Spinner = selectedBugType
        // Set when any answer fails validation; the report is then not sent
        var hasInvalidAnswer = false
        // Combines the ANDROID_ID value and the device model with a space between them; this
        // string becomes the top-level key of the reported event.
        val deviceId = (Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        )
                + " "
                + Build.MODEL)
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(ques1)) {
            // Only the first character of the trimmed answer is tested; characters after it are
            // not checked against the pattern.
            val charAt = ques1.substring(0, 1)
            val matcher = pattern.matcher(charAt)
            if (charAt.equals(" ", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_space),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            } else if (!matcher.find()) {
                map[getString(R.string.title_your_report)] = ques1
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_special_character),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            }
        } else {
            // Answer 1 is required, so when it is empty the field gets the red border and its
            // error label.
            binding.answer1.background =
                ContextCompat.getDrawable(this, R.drawable.bg_round_corner_red_border)
            binding.error1.visibility = View.VISIBLE
            hasInvalidAnswer = true
        }

        // Answers 2 to 4 are optional: an empty one adds no entry to the map and sets no error,
        // and a non-empty one gets the same first-character check as answer 1.
        if (!TextUtils.isEmpty(ques2)) {
            val charAt = ques2.substring(0, 1)
            val matcher = pattern.matcher(charAt)
            if (charAt.equals(" ", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_space),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            } else if (!matcher.find()) {
                map[getString(R.string.question_1)] = ques2
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_special_character),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            }
        }

        if (!TextUtils.isEmpty(ques3)) {
            val charAt = ques3.substring(0, 1)
            val matcher = pattern.matcher(charAt)
            if (charAt.equals(" ", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_space),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            } else if (!matcher.find()) {
                map[getString(R.string.question_2)] = ques3
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_special_character),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            }
        }

        if (!TextUtils.isEmpty(ques4)) {
            val charAt = ques4.substring(0, 1)
            val matcher = pattern.matcher(charAt)
            if (charAt.equals(" ", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_space),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            } else if (!matcher.find()) {
                map[getString(R.string.question_3)] = ques4
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_special_character),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            }
        }

        // Requires a spinner choice other than the choose_one placeholder; this is an exact
        // comparison, while onItemSelected ignores case.
        if (!TextUtils.isEmpty(ques5Spinner) && ques5Spinner != getString(R.string.choose_one)) {
            map[getString(R.string.question_4)] = ques5Spinner
        } else {
            binding.answer5.background =
                ContextCompat.getDrawable(this, R.drawable.bg_round_corner_red_border)
            binding.error5.visibility = View.VISIBLE
            hasInvalidAnswer = true
        }


        // Answer 6 is required, like answer 1, and is checked the same way.
        if (!TextUtils.isEmpty(ques6)) {
            val charAt = ques6.substring(0, 1)
            val matcher = pattern.matcher(charAt)
            if (charAt.equals(" ", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_space),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            } else if (!matcher.find()) {
                map[getString(R.string.question_5)] = ques6
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.first_character_not_be_special_character),
                    Toast.LENGTH_SHORT
                )
                    .show()
                hasInvalidAnswer = true
            }
        } else {
            binding.answer6.background =
                ContextCompat.getDrawable(this, R.drawable.bg_round_corner_red_border)
            binding.error6.visibility = View.VISIBLE
            hasInvalidAnswer = true
        }

        // Nothing is sent, cleared or hidden while any check has failed, so the user keeps the
        // entered text to correct it.
        if (hasInvalidAnswer) return
        val checkInternet = CheckInternet()
        // The callback's result only decides whether a snackbar is shown; the reporting steps
        // below do not depend on it.
        checkInternet.check { connected ->
            if (!connected) {
                Util().showSnackbar(binding.root, "No Internet available")
            }
        }

        // The event payload nests as {deviceId: {"#id": map}}, where the map keys are the
        // localized question strings and the values are the answers that passed.
        val hashMap = HashMap<String, Map<String, String>>()
        hashMap["#id"] = map
        val hashMap2 = HashMap<String, Any>()
        hashMap2[deviceId] = hashMap
        YandexMetrica.reportEvent("Report Bug", hashMap2)
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only if one is accepting input and a view currently has focus,
        // because the window token comes from that view.
        if (inputManager.isAcceptingText) {
            val v = currentFocus
            if (null != v) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
        // Replaces the form with the animation and resets every field, including the spinner back
        // to position 0, so the form starts empty if it is shown again.
        binding.lottieAnimationView.visibility = View.VISIBLE
        binding.formLayout.visibility = View.GONE
        binding.answer1.setText("")
        binding.answer2.setText("")
        binding.answer3.setText("")
        binding.answer4.setText("")
        binding.answer6.setText("")
        binding.answer7.visibility = View.VISIBLE
        binding.attachmentView.visibility = View.GONE
        binding.answer5Spinner.setSelection(0)
    }

    /**
     * Always records the chosen entry, but restyles the spinner's container only after a submit
     * attempt, in the same way as the text watchers.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedBugType = bugRelated[position]
        if (isSubmitted) {
            if (!selectedBugType.equals(getString(R.string.choose_one), ignoreCase = true)) {
                binding.answer5.background = ContextCompat.getDrawable(
                    this@ReportBugActivity,
                    R.drawable.bg_round_corner_grey_border
                )
                binding.error5.visibility = View.GONE
            } else {
                binding.answer5.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_round_corner_red_border)
                binding.error5.visibility = View.VISIBLE

            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.e("TAG", "onNothingSelected: ")
    }

    /**
     * The toolbar home button goes through onBackPressed so that it also hides the keyboard before
     * leaving.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Hides the soft keyboard before the activity closes, using the same focus check as after
        // a successful submit.
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText) {
            val v = currentFocus
            if (null != v) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        super.onBackPressed()
    }
}
