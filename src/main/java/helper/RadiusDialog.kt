/*
 * Prompts for a positive whole number and a unit. The view references are filled in onCreate, and
 * onStart reloads the stored value and unit index into them each time the dialog shows. confirm
 * checks the field, stores the new value and unit, dismisses, and only then calls the listener.
 * setValue updates the stored value and, once the views exist, the field too.
 */
package helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.mivalix.trafmon.singapore.R

/**
 * Dialog to enter a whole number of up to maxDigits digits and pick its unit from the array
 * uomResId. OK reports the number, the unit index and action to the listener; Cancel reports
 * nothing. Each show starts from the last value set or confirmed.
 */
class RadiusDialog(context: Context,
                   private val maxDigits: Int,
                   private var value: Int,
                   private val label: String,
                   private val action: Int,
                   private val uomResId: Int,
                   private var uomIdx: Int) : Dialog(context) {

    interface Listener {
        /**
         * action comes back unchanged from the constructor, so one listener can tell several
         * dialogs apart.
         */
        fun onRadiusChanged(action: Int, value: Int, uomIdx: Int)
    }

    /**
     * Starts as a no-op so OK before setListener needs no null check.
     */
    private var listener: Listener = noOpListener
    /**
     * Both views stay null until onCreate, so setValue before that changes only the stored value.
     */
    private var valueEditText: EditText? = null
    private var unitSpinner: Spinner? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Sets the number shown; takes effect at once if the dialog is showing, else at the next show.
     */
    fun setValue(value: Int) {
        this.value = value
        valueEditText?.setText(value.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the lookups below, which find their views in this layout.
        setContentView(R.layout.dialog_radius)
        setCanceledOnTouchOutside(true)

        valueEditText = findViewById<EditText>(R.id.radiusEditText).apply {
            // Whole numbers only, since the value is reported as an Int.
            inputType = InputType.TYPE_CLASS_NUMBER
            // This caps the length typed; with maxDigits 3, for example, the largest entry is 999.
            filters = arrayOf(InputFilter.LengthFilter(maxDigits))
            hint = label
        }

        unitSpinner = findViewById<Spinner>(R.id.radiusUnitSpinner).apply {
            val adapter = ArrayAdapter.createFromResource(context, uomResId,
                    android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            this.adapter = adapter
        }

        findViewById<Button>(R.id.radiusOkButton).setOnClickListener { confirm() }
        // cancel closes without calling the listener, so the stored value and unit stay as they
        // were.
        findViewById<Button>(R.id.radiusCancelButton).setOnClickListener { cancel() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every show, so a cancelled edit is not shown again.
        valueEditText?.apply {
            setText(value.toString())
            setSelection(text.length)
        }
        // The local copy keeps the null check valid for the var. An index outside the adapter's
        // entries is ignored, and the spinner keeps its current selection.
        val spinner = unitSpinner
        if (spinner != null && uomIdx >= 0 && uomIdx < spinner.count) {
            spinner.setSelection(uomIdx)
        }
    }

    private fun confirm() {
        val editText = valueEditText ?: return
        // An empty field gives null and keeps the dialog open.
        val entered = editText.text.toString().trim().toIntOrNull()
        // Zero and negatives are refused as well: "0" parses to 0 and gets the error, while " 12 "
        // trims to 12 and is accepted.
        if (entered == null || entered <= 0) {
            editText.error = "Enter a whole number above 0"
            return
        }
        value = entered
        // If the spinner was never set up, the earlier unit index is kept.
        uomIdx = unitSpinner?.selectedItemPosition ?: uomIdx
        // Value and unit are stored before the dialog closes and the listener runs, so the next
        // show opens with this confirmed choice.
        dismiss()
        listener.onRadiusChanged(action, value, uomIdx)
    }

    companion object {
        private val noOpListener = object : Listener {
            override fun onRadiusChanged(action: Int, value: Int, uomIdx: Int) {
                // Nothing to do
            }
        }
    }
}
