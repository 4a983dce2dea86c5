/*
 * Builds and holds the payment choices offered for one company: a personal option plus one option
 * per account, each listing methods among cash, card and bill, filtered by app settings and an
 * optional JSON table of switches. updateAvailablePaymentOptions rebuilds that list only when the
 * company id changes. It restores a choice stored in shared preferences, filters the methods, then
 * falls back to the first option. The inner selection helper holds the current account, method and
 * extra; setAccount, setPaymentMethod and clearSelections broadcast to registered listeners. Query
 * methods all read the same option list, so they reflect the last rebuild and any later card
 * removal.
 */
package com.cyridor.app.managers;

import android.content.SharedPreferences;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.job.requirement.JobFieldRequirement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PaymentMethodManager {

    /**
     * Name of the preference file; the two keys below are read prefixed with the company id, so
     * company 42 uses "42account_id" and "42payment_method".
     */
    private static String PREFS_PREVIOUS_PAYMENT_METHODS = "previous_payment_methods";
    private static String KEY_ACCOUNT_ID = "account_id";
    private static String KEY_PAYMENT_METHOD = "payment_method";
    CyriDorAppBase mApp;
    private ArrayList<PaymentOption> mAvailablePaymentOptions;
    private ArrayList<PaymentMethodListener> mListeners;
    /**
     * Created with the manager and never replaced; as an inner class it calls back into
     * getPaymentMethodsForAccount and notifyListenersOfUpdate.
     */
    private PaymentMethodSelectionHelper mPaymentMethodHelper = new PaymentMethodSelectionHelper();
    private boolean personalBooking;
    private boolean corporateBooking;
    /**
     * Copy of the accounts given to the last rebuild, minus accounts the settings left with no
     * method; JSON filtering does not prune it. Null until the first rebuild.
     */
    private ArrayList<BaseAccount> mValidAccounts;
    /**
     * Company id of the last rebuild; a matching id makes updateAvailablePaymentOptions do
     * nothing, and clearSelections sets -1 so the next call always rebuilds.
     */
    private int mCompanyId;

    public PaymentMethodManager(CyriDorAppBase app) {
        super();
        mAvailablePaymentOptions = new ArrayList<PaymentOption>();
        mListeners = new ArrayList<PaymentMethodListener>();
        mApp = app;

    }

    public PaymentMethodSelectionHelper getPaymentMethodSelectionHelper() {
        return mPaymentMethodHelper;
    }

    /**
     * Matches the personal option for a null account, otherwise the first option whose account has
     * the same id; null when none matches. The list returned is the option's own list, so changes
     * to it change the option.
     */
    public ArrayList<PaymentMethod> getPaymentMethodsForAccount(BaseAccount account) {
        ArrayList<PaymentMethod> methods = null;

        for (PaymentOption option : mAvailablePaymentOptions) {
            if ((option.getPaymentAccount() == null && account == null)
                    || (account != null && option.getPaymentAccount() != null && account.mId == option.getPaymentAccount().mId)) {
                methods = option.getPaymentMethods();
                break;
            }
        }

        return methods;
    }

    /**
     * The helper's clear does not notify, so the notification is sent here after resetting.
     */
    public void clearSelections() {
        mCompanyId = -1;
        getPaymentMethodSelectionHelper().clear();
        notifyListenersOfUpdate(PaymentMethodUpdate.CLEARED_SELECTED_PAYMENT_METHOD);
    }

    public void updateAvailablePaymentOptions(int companyId, JSONObject jo, boolean card, ArrayList<BaseAccount> accounts) {
        if (mCompanyId != companyId) {

            mCompanyId = companyId;
            // Copied so that removing pruned accounts below leaves the caller's list untouched.
            mValidAccounts = new ArrayList<BaseAccount>(accounts);

            getPaymentMethodSelectionHelper().clear();
            personalBooking = false;
            corporateBooking = false;
            mAvailablePaymentOptions.clear();

            // The personal option gets cash, plus card when the card flag is set.
            if (!CyriDorAppSettings.accountBookingDisablePersonal) {
                personalBooking = true;
                PaymentOption personalOption = new PaymentOption();

                personalOption.addPaymentMethod(PaymentMethod.CASH);
                if (card)
                    personalOption.addPaymentMethod(PaymentMethod.CARD);
                mAvailablePaymentOptions.add(personalOption);
            }

            if (!CyriDorAppSettings.accountBookingDisable) {
                for (BaseAccount account : accounts) {
                    PaymentOption accountOption = new PaymentOption(account);

                    if (!CyriDorAppSettings.accountBookingDisableDirect) {
                        accountOption.addPaymentMethod(PaymentMethod.CASH);
                        if (card)
                            accountOption.addPaymentMethod(PaymentMethod.CARD);
                    }
                    if (!CyriDorAppSettings.accountBookingDisableBilled) {
                        // Only accounts with this mPayWhen value are offered BILL.
                        if (account.mPayWhen == 10) {
                            accountOption.addPaymentMethod(PaymentMethod.BILL);
                        }
                    }

                    // An account left with no method is dropped from both the options and
                    // mValidAccounts, so hasMoreThanOneValidAccount counts only usable accounts.
                    if (accountOption.getPaymentMethods().size() > 0) {
                        mAvailablePaymentOptions.add(accountOption);
                        corporateBooking = true;
                    } else {
                        mValidAccounts.remove(account);
                    }
                }
            }


            //load the last selection on the payment method selection helper
            SharedPreferences prefs = mApp.getSharedPreferences(PREFS_PREVIOUS_PAYMENT_METHODS, 0);

            // A stored account id of 0 selects the personal option in getPaymentOption; -1 means
            // nothing was stored.
            int accountId = prefs.getInt(Integer.toString(mCompanyId) + KEY_ACCOUNT_ID, -1);
            int paymentMethodUint = prefs.getInt(Integer.toString(mCompanyId) + KEY_PAYMENT_METHOD, -1);

            // The choice is restored before JSON filtering, so a restored method that the filter
            // later removes is caught by the check near the end.
            if (accountId > -1 && paymentMethodUint > -1) {
                PaymentMethod paymentMethod = getPaymentMethodForOrdinal(paymentMethodUint);
                if (paymentMethod != null) {
                    PaymentOption option = getPaymentOption(accountId, paymentMethod);
                    if (option != null) {
                        // setAccount may switch the method itself and notifies listeners;
                        // setPaymentMethod then sets the stored method over it.
                        getPaymentMethodSelectionHelper().setAccount(option.getPaymentAccount());
                        getPaymentMethodSelectionHelper().setPaymentMethod(paymentMethod);
                    }
                }
            }

            if (jo != null) {

                // Both indices advance only when nothing is removed, so a removal does not skip
                // the next element. Example: methods [CASH, CARD] with cash switched off: CASH is
                // removed at 0, CARD moves to index 0, pi stays 0 and CARD is checked next.
                for (int i = 0; i < mAvailablePaymentOptions.size(); ) {
                    ArrayList<PaymentMethod> methods = mAvailablePaymentOptions.get(i).getPaymentMethods();
                    for (int pi = 0; pi < methods.size(); ) {
                        PaymentMethod m = methods.get(pi);
                        try {
                            switch (m) {
                                case CASH: {
                                    // Each method reads its own keyed entry in the JSON object,
                                    // and a false "choice" value drops the method.
                                    JSONObject choice = jo.getJSONObject(Integer.toString(0));
                                    if (!choice.getBoolean("choice")) {
                                        methods.remove(pi);
                                    } else
                                        pi++;
                                }
                                break;
                                case CARD: {
                                    JSONObject choice = jo.getJSONObject(Integer.toString(20));
                                    if (!choice.getBoolean("choice")) {
                                        methods.remove(pi);
                                    } else
                                        pi++;
                                }
                                break;
                                case BILL: {
                                    JSONObject choice = jo.getJSONObject(Integer.toString(10));
                                    if (!choice.getBoolean("choice")) {
                                        methods.remove(pi);
                                    } else
                                        pi++;
                                }
                                break;
                                default:
                                    pi++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pi++;
                        }

                    }
                    // An option with no methods left is removed and i is not advanced, for the
                    // same reason as above.
                    if (methods.size() == 0) {
                        mAvailablePaymentOptions.remove(i);
                    } else
                        i++;
                }
            }

            // Guarantees at least one option: personal cash, added even when the settings turned
            // personal booking off, and the personal flag is set to match.
            if (mAvailablePaymentOptions.size() == 0) {
                personalBooking = true;
                mAvailablePaymentOptions.add(new PaymentOption());
                mAvailablePaymentOptions.get(0).addPaymentMethod(PaymentMethod.CASH);
            }

            // The first option becomes the selection, unless the stored choice restored above is
            // still offered.
            if (mAvailablePaymentOptions.size() > 0) {
                PaymentOption default_ = mAvailablePaymentOptions.get(0);
                PaymentMethod restored = getPaymentMethodSelectionHelper().getPaymentMethod();
                // hasPaymentMethodForAccount compares accounts by reference; a restored account
                // came from getPaymentOption, so it is the same object held in the options.
                if (default_ != null && (restored == null
                        || !hasPaymentMethodForAccount(restored, getPaymentMethodSelectionHelper().getAccount()))) {
                    getPaymentMethodSelectionHelper().setAccount(default_.getPaymentAccount());
                    // The default is the first method of the first option, which is the personal
                    // option whenever it was added, since it is added before the account options.
                    getPaymentMethodSelectionHelper().setPaymentMethod(default_.getPaymentMethods().get(0));
                }
            } else {
                getPaymentMethodSelectionHelper().clear();
            }

            // Sent once after the whole rebuild, in addition to any notifications from setAccount
            // and setPaymentMethod above.
            notifyListenersOfUpdate(PaymentMethodUpdate.UPDATED_SELECTED_PAYMENT_METHOD);
        }
    }


    /**
     * Same result as indexing values() by ordinal, but out-of-range input gives null instead of an
     * exception: 1 gives CARD, 5 gives null.
     */
    public PaymentMethod getPaymentMethodForOrdinal(int ordinal) {
        PaymentMethod val = null;
        int index = 0;

        for (PaymentMethod method : PaymentMethod.values()) {
            if (index == ordinal) {
                val = method;
                break;
            }

            index++;
        }

        return val;
    }

    /**
     * An accountId of 0 matches the personal option, any other id matches an account option with
     * that id, and the option must also offer the method.
     */
    public PaymentOption getPaymentOption(int accountId, PaymentMethod method) {
        PaymentOption option = null;

        for (PaymentOption op : mAvailablePaymentOptions) {
            if ((accountId == 0 && op.mPaymentAccount == null)
                    || (op.mPaymentAccount != null && op.mPaymentAccount.mId == accountId)) {
                if (op.mPaymentMethods.contains(method)) {
                    option = op;
                    break;
                }
            }
        }

        return option;
    }

    /**
     * Total across all options; personal [CASH, CARD] plus one account [BILL] gives 3.
     */
    public int getPaymentMethodAmount() {
        int amt = 0;

        for (PaymentOption option : mAvailablePaymentOptions) {
            amt += option.getPaymentMethods().size();
        }

        return amt;
    }

    public boolean hasPersonalBooking() {
        return personalBooking;
    }

    public boolean hasCorporateBooking() {
        return corporateBooking;
    }

    public boolean hasMoreThanOneValidAccount() {
        return mValidAccounts != null && mValidAccounts.size() > 1;
    }

    /**
     * Accounts are compared by reference, and a null account matches the personal option.
     */
    public boolean hasPaymentMethodForAccount(PaymentMethod method, BaseAccount account) {
        boolean has = false;

        for (PaymentOption option : mAvailablePaymentOptions) {
            if (option.getPaymentAccount() == account) {
                if (option.getPaymentMethods().contains(method)) {
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    public BaseAccount getAccountWithIndex(int index) {
        return mValidAccounts != null && mValidAccounts.size() > 0 ? mValidAccounts.get(0) : null;
    }

    /**
     * Takes the first option holding the same account object and returns 0 when none does.
     */
    public int getPaymentMethodAmountForAccount(BaseAccount account) {
        int amt = 0;

        for (PaymentOption option : mAvailablePaymentOptions) {
            if (option.getPaymentAccount() == account) {
                amt = option.getPaymentMethods().size();
                break;
            }
        }

        return amt;
    }

    /**
     * Returns the first method of the matching option, which is the default order given by
     * addPaymentMethod; null when no option holds this account.
     */
    public PaymentMethod getSinglePaymentMethodForAccount(BaseAccount account) {
        PaymentMethod method = null;

        for (PaymentOption option : mAvailablePaymentOptions) {
            if (option.getPaymentAccount() == account) {
                method = option.getPaymentMethods().get(0);
                break;
            }
        }

        return method;
    }

    private PaymentOption getOptionWithAccount(BaseAccount account) {
        PaymentOption selected = null;

        for (PaymentOption option : mAvailablePaymentOptions) {
            if (option.getPaymentAccount() == account) {
                selected = option;
                break;
            }
        }

        return selected;
    }

    /**
     * Listeners are called in the order they were registered, on the calling thread.
     */
    public void notifyListenersOfUpdate(PaymentMethodUpdate update) {
        for (PaymentMethodListener listener : mListeners) {
            listener.onPaymentMethodUpdate(update);
        }
    }

    /**
     * A listener that is already registered (by equals) is not added again.
     */
    public void addListener(PaymentMethodListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListeners(PaymentMethodListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<BaseAccount> getValidAccounts() {
        return mValidAccounts;
    }

    /**
     * Removes CARD from every option and drops options left empty, which can leave no options at
     * all. The current selection, the booking flags and the listeners are left untouched.
     */
    public void removeCardPaymentOptions() {
        for (int i = 0; i < mAvailablePaymentOptions.size(); ) {
            PaymentOption option = mAvailablePaymentOptions.get(i);

            option.getPaymentMethods().remove(PaymentMethod.CARD);

            if (option.getPaymentMethods().size() == 0) {
                mAvailablePaymentOptions.remove(i);
            } else
                i++;
        }
    }

    /**
     * Holds an account's requirements for the reference, project and cost code fields, each null
     * when the account does not have one.
     */
    public static class ExtraDataRequirements {

        public JobFieldRequirement reference;
        public JobFieldRequirement project;
        public JobFieldRequirement costCode;

        public ExtraDataRequirements() {
        }

        /**
         * A field such as "extra.acc_extra.project" is split on dots, and its third segment picks
         * the slot. A later entry overwrites an earlier one for the same slot, and an entry that
         * fails to cast is logged and skipped. A null account or null list gives empty
         * requirements.
         */
        public static ExtraDataRequirements getRequirements(BaseAccount account) {
            ExtraDataRequirements reqs = new ExtraDataRequirements();

            if (account != null && account.mReqs != null) {
                for (int i = 0; i < account.mReqs.size(); i++) {
                    try {
                        JobFieldRequirement req = (JobFieldRequirement) account.mReqs.get(i);
                        String field = req.mField;
                        if (field.startsWith("extra.acc_extra.")) {
                            String[] parts = field.split("\\.");
                            if (parts[2].equals("cost_code")) {
                                reqs.costCode = req;
                            } else if (parts[2].equals("project")) {
                                reqs.project = req;
                            } else if (parts[2].equals("reference")) {
                                reqs.reference = req;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return reqs;
        }

        /**
         * True when at least one of the three requirements was found.
         */
        public boolean hasRequirements() {
            return reference != null || project != null || costCode != null;
        }

    }

    public enum PaymentMethod {
        CASH,
        CARD,
        BILL
    }

    public interface PaymentMethodListener {

        void onPaymentMethodUpdate(PaymentMethodUpdate update);
    }

    /**
     * Non-static, so it reads the manager's options and notifies the manager's listeners.
     */
    public class PaymentMethodSelectionHelper {

        private BaseAccount account;
        private PaymentMethod paymentMethod;
        private Object extra;

        public PaymentMethodSelectionHelper() {
            account = null;
            paymentMethod = null;
            extra = null;
        }

        public BaseAccount getAccount() {
            return account;
        }

        /**
         * The method follows the new account. BILL is chosen whenever the account offers it;
         * otherwise the current method is kept if offered, or replaced from the account's list.
         * When no option matches the account, it falls back to CASH.
         */
        public void setAccount(BaseAccount account) {
            this.account = account;

            // always switch to bill when corporate is billed
            ArrayList<PaymentMethod> methods = getPaymentMethodsForAccount(account);
            if (methods != null && methods.contains(PaymentMethod.BILL)) {
                paymentMethod = PaymentMethod.BILL;
            } else {
                boolean containsMethod = false;
                if (methods != null) {
                    for (PaymentMethod m : methods) {
                        if (m.equals(paymentMethod)) {
                            containsMethod = true;
                            break;
                        }
                    }
                }

                if (!containsMethod) {
                    if (methods != null && methods.size() > 0) {
                        Iterator<PaymentMethod> it = methods.iterator();
                        while (it.hasNext()) {
                            paymentMethod = it.next();
                            containsMethod = true;
                        }

                        if (!containsMethod) {
                            paymentMethod = null;
                        }
                    } else {
                        paymentMethod = PaymentMethod.CASH;
                    }
                }
            }

            notifyListenersOfUpdate(PaymentMethodUpdate.UPDATED_SELECTED_PAYMENT_METHOD);
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setPaymentMethod(PaymentMethod method) {
            setPaymentMethod(method, null);
        }

        /**
         * Choosing BILL clears the booking manager's selected voucher and e-ticket code before
         * listeners are notified.
         */
        public void setPaymentMethod(PaymentMethod method, Object extra) {
            paymentMethod = method;
            this.extra = extra;

            if (PaymentMethod.BILL.equals(method)) {
                mApp.getBookingManager().clearSelectedVoucher();
                mApp.getBookingManager().setEticketCode(null);

            }

            notifyListenersOfUpdate(PaymentMethodUpdate.UPDATED_SELECTED_PAYMENT_METHOD);
        }

        /**
         * Does not notify listeners or reset extra; callers such as clearSelections send the
         * notification.
         */
        public void clear() {
            account = null;
            paymentMethod = null;
        }
    }

    public enum PaymentMethodUpdate {
        UPDATED_SELECTED_PAYMENT_METHOD,
        CLEARED_SELECTED_PAYMENT_METHOD
    }

    /**
     * Pairs an account, null for the personal option, with its ordered list of methods.
     */
    public class PaymentOption {

        ArrayList<PaymentMethod> mPaymentMethods;
        BaseAccount mPaymentAccount;

        public PaymentOption(BaseAccount account) {
            super();

            mPaymentMethods = new ArrayList<PaymentMethod>();
            mPaymentAccount = account;
        }

        public PaymentOption() {
            this(null);
        }

        /**
         * Duplicates are ignored, and the order in which methods are added decides which one is
         * the default at index 0.
         */
        public void addPaymentMethod(PaymentMethod method) {
            if (!mPaymentMethods.contains(method))
                mPaymentMethods.add(method);
        }

        public ArrayList<PaymentMethod> getPaymentMethods() {
            return mPaymentMethods;
        }

        public BaseAccount getPaymentAccount() {
            return mPaymentAccount;
        }

        public boolean isAccountPayment() {
            return mPaymentAccount != null;
        }

        /**
         * Gives the same result as contains, because enum equals compares identity.
         */
        public boolean hasPaymentMethod(PaymentMethod method) {
            for (PaymentMethod m : mPaymentMethods) {
                if (m.equals(method)) return true;
            }
            return false;
        }
    }

}
