/*
 * Base for identity form fields; the extra-fields form reads their values and their isValid
 * result.
 */
package app.ui;

abstract public class IdentityFieldFragment extends BaseFragment {
    public String stringValue;
    public Long timestampValue;
    public int identityId;
    public String name;
    public boolean required;

    abstract public boolean isValid();

}
