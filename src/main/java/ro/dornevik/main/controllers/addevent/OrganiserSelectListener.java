/*
 * Receives the organiser picked from search, stores it on the draft, shows its name, reveals the
 * location row, refreshes the location text, returns to the form and re-evaluates the create
 * button, since the organiser is a required field.
 */
package ro.dornevik.main.controllers.addevent;

import android.view.View;

import ro.dornevik.main.model.Place2;

class OrganiserSelectListener implements AddEventFragment.HostCallback {
    final OrganiserClickListener clickListener;

    OrganiserSelectListener(OrganiserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelected(Place2 place) {
        this.clickListener.fragment.createItemEvent.setOrganiser(place);
        this.clickListener.text.setText(this.clickListener.fragment.createItemEvent.getOrganiser() == null ? null : this.clickListener.fragment.createItemEvent.getOrganiser().getName());
        this.clickListener.layout.setVisibility(this.clickListener.fragment.createItemEvent.getOrganiser() == null ? View.GONE : View.VISIBLE);
        this.clickListener.fragment.locationEditText.setText(this.clickListener.fragment.getLocationText());
        this.clickListener.fragment.showForm();
        this.clickListener.fragment.updateSubmitButton();
    }
}
