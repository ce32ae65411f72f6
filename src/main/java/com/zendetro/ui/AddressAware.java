package com.zendetro.ui;

/**
 * This interface is implemented by fragments which can embed an AddressText widget.
 * This allow to synchronize the contents between the address text widget and the fragments.
 *
 */
public interface AddressAware {
	/**
	 * Gives the fragment the AddressText widget whose contents it keeps in step with its own.
	 */
	void setAddressWidget(AddressText a);
}
