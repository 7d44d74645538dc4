package com.telsator.toolbar;

public interface ButtonPredicate {
    boolean accept(ToolbarAction action);
}
