package com.callalin.core.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * A user policy as the server sends it: its type (1 ad push, 2 night push, 4 e-mail, 5 phone
 * number, ...), its status (0 none, 1 agreed, 2 disagreed) and the terms linked to it.
 */
public class NXPPolicy {

    private int type;
    private int status;
    @Nullable
    private List<NXToyTerm> termsList;

    public int getType() {
        return type;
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
