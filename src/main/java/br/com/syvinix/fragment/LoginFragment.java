package br.com.syvinix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.task.LoginTask;
import br.com.syvinix.util.AppUtils;

/**
 * Login form; checks fields locally and hands valid input to LoginTask.
 */
public class LoginFragment extends Fragment {
	private EditText mUsernameView;
	private EditText mPasswordView;
	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		
		activity = (MainActivity) getActivity();
		
		mUsernameView = (EditText) view.findViewById(R.id.fr_login_username);
		mPasswordView = (EditText) view.findViewById(R.id.fr_login_password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// IME_NULL also covers the hardware Enter key, so either path submits.
						if (id == R.id.ime_login || id == EditorInfo.IME_NULL) {
							if(attemptLogin()) {
								AppUtils.closeKeyboard(getActivity());
							}
							return true;
						}
						return false;
					}
				});

		view.findViewById(R.id.fr_login_sign_in_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(attemptLogin()) {
							AppUtils.closeKeyboard(getActivity());
						}
					}
				});
		
		getActivity().setTitle(R.string.drawer_item_efetuar_login);
		
		return view;
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors (invalid username, missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	public boolean attemptLogin() {
		// Reset errors.
		mUsernameView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check if the user entered a valid username.
		if (TextUtils.isEmpty(username)) {
			mUsernameView.setError(getString(R.string.form_error_field_required));
			focusView = mUsernameView;
			cancel = true;
		} else if (!username.matches(".+@.+")) {
			mUsernameView.setError(getString(R.string.form_error_user_invalid));
			focusView = mUsernameView;
			cancel = true;
		}

		// Check that the user entered a password.
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.form_error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the
			// field with an error.
			focusView.requestFocus();
		} else {
			// Kick off a background task to perform the user login attempt.
			new LoginTask(activity).executeStart(new String[] { username, password });
		}
		
		// True only when a login task was started; callers close the keyboard then.
		return !cancel;
	}
}
