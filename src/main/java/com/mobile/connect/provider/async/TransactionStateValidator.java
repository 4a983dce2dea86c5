/*
 * Checks whether a transaction's current state allows a given transaction method, and works out
 * the state that method should leave it in. The constructor reads the transaction's state once and
 * keeps it, so isInCorrectInitialState, getErrorState and getTargetState all answer for the state
 * at construction, not for any later change. The static getTargetStateForTransactionMethod gives
 * the end state of a method without looking at any transaction, and the status-response parser
 * uses it to turn a reported payment type into a state.
 */
package com.mobile.connect.provider.async;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionState;

public class TransactionStateValidator {
    /**
     * Stays null when the initial state does not allow the method.
     */
    private PWTransactionState _targetState;

    private PWTransaction _transaction;
    private PWTransactionState _initialState;
    private PWTransactionState _errorState;

    private TransactionMethod _transactionType;

    public TransactionStateValidator(PWTransaction transaction, TransactionMethod method) {
        _transaction = transaction;
        _transactionType = method;
        // The error state is the starting state, so a failed operation reports the transaction as
        // still being where it began.
        _initialState = _transaction.getState();
        _errorState = _initialState;

        // Example: a CAPTURE on an INITIALIZED_NOT_PROCESSED transaction matches no branch below,
        // so the target remains null.
        _targetState = null;

        switch (_transactionType) {
            case PREAUTHORIZATION:
                if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    _targetState = PWTransactionState.PREAUTHORIZED;
                }
                break;
            case DEBIT:
                if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    _targetState = PWTransactionState.COMPLETED_OK;
                }
                break;
            case CAPTURE:
                if (_initialState == PWTransactionState.PREAUTHORIZED) {
                    _targetState = PWTransactionState.COMPLETED_OK;
                }
                break;
            case REGISTRATION:
                if (_initialState == PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    _targetState = PWTransactionState.COMPLETED_OK;
                }
                break;
        }
    }

    /**
     * Unlike the constructor, this ignores the current state. PREAUTHORIZATION maps to
     * PREAUTHORIZED, and DEBIT, CAPTURE and REGISTRATION map to COMPLETED_OK. A null method makes
     * the switch throw a NullPointerException.
     */
    public static PWTransactionState getTargetStateForTransactionMethod(TransactionMethod method) {
        PWTransactionState targetState = null;
        switch (method) {
            case PREAUTHORIZATION:
                targetState = PWTransactionState.PREAUTHORIZED;
                break;
            case DEBIT:
                targetState = PWTransactionState.COMPLETED_OK;
                break;
            case CAPTURE:
                targetState = PWTransactionState.COMPLETED_OK;
                break;
            case REGISTRATION:
                targetState = PWTransactionState.COMPLETED_OK;
                break;
        }

        return targetState;
    }

    /**
     * Returns null when the state allows the method, otherwise the error to report.
     */
    public PWError isInCorrectInitialState() {
        PWError errorXML = null;

        switch (_transactionType) {
            case PREAUTHORIZATION:
                // Preauthorizing an already preauthorized transaction gets its own error instead
                // of the generic wrong-state one.
                if (_initialState == PWTransactionState.PREAUTHORIZED) {
                    errorXML = PWError._getTransactioNotPreuthorizedTwiceError();
                }else if(_initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    errorXML = PWError._getTransactionIncorrectStateError();
                }
                break;
            case DEBIT:
                if (_initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    errorXML = PWError._getTransactionIncorrectStateError();
                }
                break;
            case CAPTURE:
                if (_initialState != PWTransactionState.PREAUTHORIZED) {
                    errorXML = PWError._getTransactionNotPreauthorizedError();
                }

                // A capture also needs a mobile identifier of exactly 32 characters after
                // trimming. A UUID string with its four hyphens removed is 36 - 4 = 32 characters,
                // so an identifier built that way passes. A wrong identifier produces the same
                // error as a wrong state.
                if (_transaction.getMobileIdentifier() == null || _transaction.getMobileIdentifier().trim().length() != 32) {
                    errorXML = PWError._getTransactionNotPreauthorizedError();
                }
                break;
            case REGISTRATION:
                if (_initialState != PWTransactionState.INITIALIZED_NOT_PROCESSED) {
                    errorXML = PWError._getTransactionIncorrectStateError();
                }
                break;
        }

        return errorXML;
    }

    public PWTransactionState getErrorState() {
        return _errorState;
    }

    public PWTransactionState getTargetState() {
        return _targetState;
    }
}
