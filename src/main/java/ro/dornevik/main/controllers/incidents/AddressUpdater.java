/*
 * Posted to the main thread after a reverse-geocode reply, it stores the resolved address on the
 * report and shows it in the address text.
 */
package ro.dornevik.main.controllers.incidents;

class AddressUpdater implements Runnable {
    final ReverseGeocodeCallback callback;
    final String address;

    AddressUpdater(ReverseGeocodeCallback callback, String address) {
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {
        callback.fragment.reportItem.setAddress(address);
        callback.fragment.binding.addressText.setText(address);
    }
}
