// Stand-in for the maker's exception of the same name, which no registry serves.
package com.dortavik.finance.exceptions;

public class FinanceException extends RuntimeException {

    public FinanceException(final String message) {
        super(message);
    }
}
