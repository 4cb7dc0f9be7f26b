/*
 * Holds direct references to the activation screen's root layout and its ten child views, so
 * callers reach them without repeated lookups. Callers get an instance from inflate, which
 * inflates the layout resource and passes the result to bind, or call bind on an existing view
 * tree. bind looks up each child by resource id and builds the object only when every one is
 * found. The first view that cannot be found ends the lookup with a NullPointerException naming
 * its id.
 */
package com.melveren.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melveren.kds.R;

public final class ActivityActivationBinding implements ViewBinding {
    /**
     * Root of the layout, returned by getRoot; it is typed LinearLayout because bind casts the
     * given root view to that type.
     */
    private final LinearLayout rootView;

    public final Button btnActivate;

    public final EditText etActivationCode;

    public final EditText etCode;

    public final EditText etUrl;

    public final LinearLayout llLang;

    public final ProgressBar pb;

    public final TextView tvHint;

    public final TextView tvLangLabel;

    public final TextView tvStatus;

    public final TextView tvTitle;

    private ActivityActivationBinding(
            LinearLayout rootView, Button btnActivate, EditText etActivationCode, EditText etCode,
            EditText etUrl, LinearLayout llLang, ProgressBar pb, TextView tvHint, TextView tvLangLabel,
            TextView tvStatus, TextView tvTitle) {
        this.rootView = rootView;
        this.btnActivate = btnActivate;
        this.etActivationCode = etActivationCode;
        this.etCode = etCode;
        this.etUrl = etUrl;
        this.llLang = llLang;
        this.pb = pb;
        this.tvHint = tvHint;
        this.tvLangLabel = tvLangLabel;
        this.tvStatus = tvStatus;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the caller must place getRoot() into a view
     * hierarchy itself.
     */
    public static ActivityActivationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityActivationBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflation always passes false and attaches afterwards with addView; with true,
        // LayoutInflater would return the parent instead of the layout's root, and bind would then
        // search and cast the wrong view.
        View root = inflater.inflate(R.layout.activity_activation, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityActivationBinding bind(View rootView) {
        // Tracks the id being looked up so a missing view can be named in the exception.
        int id = R.id.btnActivate;
        // The order of the nested checks decides which id is reported: if etCode and tvTitle were
        // both missing, only etCode would be named.
        Button btnActivate = ViewBindings.findChildViewById(rootView, id);
        if (btnActivate != null) {
            id = R.id.etActivationCode;
            EditText etActivationCode = ViewBindings.findChildViewById(rootView, id);
            if (etActivationCode != null) {
                id = R.id.etCode;
                EditText etCode = ViewBindings.findChildViewById(rootView, id);
                if (etCode != null) {
                    id = R.id.etUrl;
                    EditText etUrl = ViewBindings.findChildViewById(rootView, id);
                    if (etUrl != null) {
                        id = R.id.llLang;
                        LinearLayout llLang = ViewBindings.findChildViewById(rootView, id);
                        if (llLang != null) {
                            id = R.id.pb;
                            ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
                            if (pb != null) {
                                id = R.id.tvHint;
                                TextView tvHint = ViewBindings.findChildViewById(rootView, id);
                                if (tvHint != null) {
                                    id = R.id.tvLangLabel;
                                    TextView tvLangLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (tvLangLabel != null) {
                                        id = R.id.tvStatus;
                                        TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
                                        if (tvStatus != null) {
                                            id = R.id.tvTitle;
                                            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                            if (tvTitle != null) {
                                                // The cast succeeds only when the layout's root
                                                // element is a LinearLayout; otherwise a
                                                // ClassCastException is thrown instead of the
                                                // NullPointerException below.
                                                return new ActivityActivationBinding((LinearLayout) rootView,
                                                        btnActivate, etActivationCode, etCode, etUrl, llLang, pb,
                                                        tvHint, tvLangLabel, tvStatus, tvTitle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the int id into its
        // full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
