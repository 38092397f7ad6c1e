package com.callalin.core.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * A user policy as the server sends it: its type (1 phone number (SMS), 2 e-mail, 3 funds
 * settlement, 4 ad push, 5 night push), its title, its status (0 none, 1 agreed, 2 disagreed), the
 * terms linked to it, and whether a toast tells the user of an agreement or its withdrawal (1 yes).
 */
public class NXPPolicy {

    private int type;
    private int status;
    @Nullable
    private String title;
    private int agreeToast;
    private int disagreeToast;
    @Nullable
    private List<NXToyTerm> termsList;

    public int getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public int isAgreeToast() {
        return agreeToast;
    }

    public int isDisagreeToast() {
        return disagreeToast;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @NonNull
    public List<NXToyTerm> getTermsList() {
        if (termsList == null) {
            termsList = new ArrayList<>();
        }
        return termsList;
    }

    public void setTermsList(@NonNull List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }
}
