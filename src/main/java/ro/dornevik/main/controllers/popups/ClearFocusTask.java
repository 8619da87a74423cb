/*
 * Runnable posted after the city popup closes: it takes focus off the search field and, while the
 * activity is not finishing, hides the soft keyboard; it skips all of this if the binding is null.
 */
package ro.dornevik.main.controllers.popups;

import ro.dornevik.main.helpers.KeyboardUtils;

class ClearFocusTask implements Runnable {

    final DismissHandler handler;

    ClearFocusTask(DismissHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.popup.binding != null) {
            handler.popup.binding.searchEditText.clearFocus();
            if (!handler.activity.isFinishing()) {
                KeyboardUtils.hideSoftInput(handler.activity, handler.popup.binding.searchEditText);
                KeyboardUtils.hideKeyboard(handler.activity);
            }
        }
    }
}
