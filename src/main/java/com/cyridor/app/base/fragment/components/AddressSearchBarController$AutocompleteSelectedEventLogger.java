/*
 * Counts autocomplete requests and whether a result was picked, then reports both as one
 * "AutocompleteSelected" custom event. The controller calls logAutocompleteRequest and
 * logSelectedResult while searching, and calls logEvent on each return to NORMAL. logEvent then
 * zeroes both values, so each report covers one search session.
 */
package com.cyridor.app.base.fragment.components;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AddressSearchBarController$AutocompleteSelectedEventLogger {
   final AddressSearchBarController controller;
   private int autocompleteRequests;
   private boolean selectedResult;


   public AddressSearchBarController$AutocompleteSelectedEventLogger(AddressSearchBarController controller) {
      this.controller = controller;
      this.autocompleteRequests = 0;
      this.selectedResult = false;
   }

   public void logAutocompleteRequest() {
      ++this.autocompleteRequests;
   }

   public void logSelectedResult() {
      this.selectedResult = true;
   }

   public void logEvent() {
      Answers.getInstance().logCustom((new CustomEvent("AutocompleteSelected")).putCustomAttribute("Autocompletes", Integer.valueOf(this.autocompleteRequests)).putCustomAttribute("SelectedResult", Boolean.toString(this.selectedResult)));
      this.autocompleteRequests = 0;
      this.selectedResult = false;
   }
}
