/*
 * Shows a dialog with a list of string choices that can be filtered, plus an optional spinner of
 * options. onCreate sets up outside-touch handling, ties the search field to the list adapter's
 * filter, fills the list and shows or hides the spinner. Picking a row passes the chosen string,
 * the current spinner position and itemId to the listener, then hides the dialog. The spinner
 * writes selectedOption and the click handler reads it, so the option reported is the last one
 * picked.
 */
package ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner

import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.common.ClearableEditText

/**
 * selectedOption starts as the spinner's initial position and is updated whenever the user changes
 * the spinner.
 */
class SelectListDialog(private val context: Context,
                       private val choices: Array<String>,
                       private val initialChoice: String,
                       private val itemId: Int,
                       private val optionsResId: Int,
                       private var selectedOption: Int) : Dialog(context) {

    /**
     * The list and the search filter share this adapter, so the positions used in click events
     * refer to the filtered items.
     */
    private val adapter: ArrayAdapter<String> = ArrayAdapter(context,
            android.R.layout.simple_list_item_1, choices)
    /**
     * This starts as a listener that does nothing, so a click before setListener is called is
     * simply dropped.
     */
    private var listener: SelectionListener = noOpListener


    interface SelectionListener {
        fun onItemChosen(name: String, selectedOption: Int, itemId: Int)
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag makes the window receive ACTION_OUTSIDE events for touches outside it, and
        // onTouchEvent relies on those events.
        window?.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_select_list_item)

        bindSearchField(R.id.clearableEditText)
        initListView()
        setupSpinner()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Outside touches close the dialog. The default handling then cancels it on a tap outside
        // its window, as setCanceledOnTouchOutside asks.
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            dismiss()
        }
        return super.onTouchEvent(event)
    }

    private fun initListView() {
        val listView = findViewById<ListView>(R.id.selectItemListView)
        listView.adapter = adapter
        listView.isTextFilterEnabled = true
        // Because of filtering, position indexes the visible items. For example, with choices
        // ["Alpha", "Beta"] and "b" typed, position 0 is "Beta".
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val selected = adapter.getItem(position)
            if (selected != null) {
                listener.onItemChosen(selected, selectedOption, itemId)
            }
            // hide keeps the dialog alive, so showing it again keeps the current filter text and
            // spinner state.
            hide()
        }
    }

    private fun setupSpinner() {
        val spinner = findViewById<Spinner>(R.id.itemOptionSpinner)
        // A positive resource ID names a string array of options. With 0 the spinner is hidden,
        // and selectedOption keeps its constructor value.
        if (optionsResId > 0) {
            spinner.visibility = View.VISIBLE
            val adapter = ArrayAdapter.createFromResource(context,
                    optionsResId, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
            spinner.adapter = adapter
            // This restores the earlier option. The value must be a valid index into the resource
            // array.
            spinner.setSelection(selectedOption)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // This updates the shared field so that the next list click reports this
                    // option.
                    selectedOption = position
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else {
            spinner.visibility = View.GONE
        }
    }

    // Bind the search field's text listener to the list filter
    private fun bindSearchField(searchFieldId: Int) {
        val searchField = findViewById<ClearableEditText>(searchFieldId)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // ignore
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // apply a filter to our list as the user types
                adapter.filter.filter(s.toString())
            }
        })
    }

    companion object {
        private val TAG = SelectListDialog::class.java.simpleName
        /**
         * This is the shared default listener. It ignores every choice.
         */
        private val noOpListener = object : SelectionListener {
            override fun onItemChosen(name: String, selectedOption: Int, itemId: Int) {
                // Nothing to do
            }
        }
    }
}
