/*
 * Connects LogOnActivity to its layout. The constructor looks up the email, password and checkbox
 * views and stores them in the activity's fields. It also attaches listeners that forward the
 * password editor action, the forgot-password click and the OK click to the matching activity
 * methods. unbind reverses all of this and may run only once.
 */
package dk.le34.gismo3.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class LogOnActivity_ViewBinding implements Unbinder
{
    private LogOnActivity target;

    private View forgotPasswordView;

    private View okButtonView;

    private View passwordView;

    public LogOnActivity_ViewBinding(LogOnActivity target)
    {
        // Binds against the window's decor view, so setContentView must already have set the
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public LogOnActivity_ViewBinding(final LogOnActivity target, View source)
    {
        this.target = target;

        View view;
        target.m_EditEmail = Utils.findRequiredViewAsType(source, R.id.logon_email, "field 'm_EditEmail'", EditText.class);
        // The description strings name the field and method in the error raised when a required id
        // is missing from the layout.
        view = Utils.findRequiredView(source, R.id.logon_password, "field 'm_EditPassword' and method 'onLoginEditorAction'");
        target.m_EditPassword = Utils.castView(view, R.id.logon_password, "field 'm_EditPassword'", EditText.class);
        passwordView = view;
        ((TextView)view).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2)
            {
                return target.onLoginEditorAction(p0, p1, p2);
            }
        });
        target.m_CheckBoxRemember = Utils.findRequiredViewAsType(source, R.id.checkbox_remember, "field 'm_CheckBoxRemember'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.text_forgot_password, "method 'onForgotPasswordClicked'");
        forgotPasswordView = view;
        // DebouncingOnClickListener ignores clicks that arrive too close together, so a quick
        // double tap doesn't send two requests.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onForgotPasswordClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkButtonClicked'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onOkButtonClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        LogOnActivity target = this.target;
        // A second unbind finds target null and throws. The listeners are then detached so the
        // views no longer call into the activity.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_EditEmail = null;
        target.m_EditPassword = null;
        target.m_CheckBoxRemember = null;

        ((TextView)passwordView).setOnEditorActionListener(null);
        passwordView = null;

        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
