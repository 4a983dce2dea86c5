/*
 * Watches the search field. It shows the clear button only while there is text, and once enough
 * text is typed it schedules a search. Any search still waiting is replaced, so only the latest
 * text is looked up.
 */
package com.cyridor.app.base.fragment.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class AddressSearchBarController$SearchTextWatcher implements TextWatcher {
   final AddressSearchBarController controller;


   AddressSearchBarController$SearchTextWatcher(AddressSearchBarController controller) {
      this.controller = controller;
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

   public void onTextChanged(CharSequence s, int start, int before, int count) {
      if(controller.mSearchEditText.getText().length() > 0) {
         controller.mClearSearchButtonMaterial.setVisibility(View.VISIBLE);
      } else {
         // INVISIBLE, unlike GONE, keeps the button's space, so the field does not change width as
         // text comes and goes.
         controller.mClearSearchButtonMaterial.setVisibility(View.INVISIBLE);
      }

      String search = controller.mSearchEditText.getText().toString();
      // leading digits, dashes, underscores and spaces don't count towards the minimum length
      int searchLength = search.replaceAll("^[_\\-0-9\\ ]*", "").length();
      // For example, "12 Main" strips to "Main", which counts 4 and searches; "12 Mai" strips to
      // "Mai", which counts 3 and does not.
      if(searchLength >= 4) {
         // search sooner on every third character
         long delay = 1000L;
         // For example, 6 counted characters wait 300 ms and 7 wait 1000 ms.
         if(searchLength % 3 == 0) {
            delay = 300L;
         }

         controller.mSearchHandler.removeCallbacks(controller.mCurrentSearchRunnable);
         // The runnable gets the full text, leading digits included; stripping only decides
         // whether to search and how long to wait.
         controller.mCurrentSearchRunnable = new AddressSearchBarController$SearchRunnable(controller, search);
         controller.mSearchHandler.postDelayed(controller.mCurrentSearchRunnable, delay);
      }

   }

   public void afterTextChanged(Editable s) {}
}
