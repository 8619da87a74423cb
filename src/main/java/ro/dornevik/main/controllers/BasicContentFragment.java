package ro.dornevik.main.controllers;

/**
 * Content fragment with a refresh hook for subclasses.
 */
public abstract class BasicContentFragment extends ContentFragment {

	/**
	 * Each subclass supplies its own reload behaviour.
	 */
	public abstract void onLoaderFinished();

}
