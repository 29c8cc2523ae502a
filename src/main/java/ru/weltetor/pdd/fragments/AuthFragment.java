/*
 * Sign-in screen that toggles one form between a sign-in mode (email and password) and a
 * registration mode (which adds a name), plus three social sign-in buttons. Every request,
 * whichever path sends it, reports to the shared requestsCallback, which hides the loading overlay
 * and hands responses to onServerResponse. There, a code of 1 on an AuthRequest prompts for an
 * email and resends the same request. A status of 200 with a non-empty token stores the token,
 * opens the profile and closes the hosting activity. The validation helpers return true when a
 * field is wrong and mark that field with an error.
 */
package ru.weltetor.pdd.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import ru.weltetor.api.AuthRequest;
import ru.weltetor.api.RegistrationRequest;
import ru.weltetor.api.Request;
import ru.weltetor.pdd.R;
import ru.weltetor.pdd.activities.ProfileActivity;
import ru.weltetor.pdd.data.Statistics;
import ru.weltetor.pdd.data.UserData;
import ru.weltetor.pdd.util.FBHelper;
import ru.weltetor.pdd.util.OKHelper;
import ru.weltetor.pdd.util.VKHelper;
import ru.weltetor.pdd.views.Button_Roboto;

public class AuthFragment extends BaseFragment
{
    protected static final String TAG = AuthFragment.class.getName();

    public static AuthFragment newInstance()
    {
        return new AuthFragment();
    }

    protected EditText nameEditText;
    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected Button_Roboto enterButton;
    protected Button_Roboto registerButton;
    protected Button_Roboto authButton;
    protected Button_Roboto registrationButton;
    protected ImageView vkImageView;
    protected ImageView okImageView;
    protected ImageView fbImageView;
    protected View loadingLayout;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setScreenName(Statistics.S_AUTH);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_auth, container, false);
        nameEditText = (EditText) view.findViewById(R.id.nameEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        enterButton = (Button_Roboto) view.findViewById(R.id.enterButton);
        registerButton = (Button_Roboto) view.findViewById(R.id.registerButton);
        authButton = (Button_Roboto) view.findViewById(R.id.authButton);
        registrationButton = (Button_Roboto) view.findViewById(R.id.registrationButton);
        vkImageView = (ImageView) view.findViewById(R.id.vkImageView);
        okImageView = (ImageView) view.findViewById(R.id.okImageView);
        fbImageView = (ImageView) view.findViewById(R.id.fbImageView);
        loadingLayout = view.findViewById(R.id.loadingLayout);

        // Starts in sign-in mode: the name field and the register and back buttons stay hidden
        // until registrationButton is pressed.
        nameEditText.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        authButton.setVisibility(View.GONE);

        // The overlay is shown before each request and hidden by the callback or by a failed
        // social sign-in.
        loadingLayout.setVisibility(View.GONE);

        passwordEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of Enter is consumed. The click is posted to the main looper
                // rather than run inside the key handler, and it goes to whichever submit button
                // the current mode shows.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (enterButton.getVisibility() == View.VISIBLE)
                                enterButton.performClick();
                            else
                                registerButton.performClick();
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses |= rather than || so every check runs and each empty or bad field gets its
                // error mark. The last failing check takes focus, so with both password and email
                // wrong the email field ends up focused.
                boolean existMistake = false;
                existMistake |= checkPassword();
                existMistake |= checkEmail();
                if (existMistake)
                    return;
                loadingLayout.setVisibility(View.VISIBLE);
                new AuthRequest()
                        .setEmail(emailEditText.getText().toString())
                        .setPassword(passwordEditText.getText().toString())
                        .send(requestsCallback);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean existMistake = false;
                existMistake |= checkPassword();
                existMistake |= checkEmail();
                // The name is checked last here, so it takes focus when several fields are wrong.
                existMistake |= checkName();
                if (existMistake)
                    return;
                loadingLayout.setVisibility(View.VISIBLE);
                new RegistrationRequest()
                        .setName(nameEditText.getText().toString())
                        .setEmail(emailEditText.getText().toString())
                        .setPassword(passwordEditText.getText().toString())
                        .send(requestsCallback);
            }
        });
        // Returns to sign-in mode. It mirrors registrationButton below, and the two must keep
        // opposite visibility sets.
        authButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nameEditText.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.GONE);
                authButton.setVisibility(View.GONE);
                registrationButton.setVisibility(View.VISIBLE);
                emailEditText.requestFocus();
            }
        });
        registrationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nameEditText.setVisibility(View.VISIBLE);
                enterButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.VISIBLE);
                registrationButton.setVisibility(View.GONE);
                nameEditText.requestFocus();
            }
        });
        vkImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadingLayout.setVisibility(View.VISIBLE);
                // The helper's static userId and accessToken are read only after it reports
                // success. On failure the overlay is hidden here because no server request
                // follows.
                VKHelper.auth(new VKHelper.ICallback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        if (!success)
                            loadingLayout.setVisibility(View.GONE);
                        else
                        {
                            new AuthRequest()
                                    .setProvider(AuthRequest.PROVIDER_VK)
                                    .setUid(VKHelper.userId)
                                    .setToken(VKHelper.accessToken)
                                    .send(requestsCallback);
                        }
                    }
                });
            }
        });
        okImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadingLayout.setVisibility(View.VISIBLE);
                OKHelper.auth(getActivity(), new OKHelper.ICallback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        if (!success)
                            loadingLayout.setVisibility(View.GONE);
                        else
                        {
                            new AuthRequest()
                                    .setProvider(AuthRequest.PROVIDER_OK)
                                    .setUid(OKHelper.userId)
                                    .setToken(OKHelper.accessToken)
                                    .send(requestsCallback);
                        }
                    }
                });
            }
        });
        fbImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadingLayout.setVisibility(View.VISIBLE);
                FBHelper.auth(getActivity(), new FBHelper.ICallback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        if (!success)
                            loadingLayout.setVisibility(View.GONE);
                        else
                        {
                            new AuthRequest()
                                    .setProvider(AuthRequest.PROVIDER_FB)
                                    .setUid(FBHelper.userId)
                                    .setToken(FBHelper.accessToken)
                                    .send(requestsCallback);
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Created as a field initializer, so it exists before onCreateView wires the buttons. onFailed
     * only hides the overlay and shows no message.
     */
    protected Request.IRequestCallback requestsCallback = new Request.IRequestCallback()
    {
        @Override
        public void onResponse(Request request, JSONObject response)
        {
            loadingLayout.setVisibility(View.GONE);
            onServerResponse(request, response);
        }

        @Override
        public void onFailed(Request request)
        {
            loadingLayout.setVisibility(View.GONE);
        }
    };

    protected void onServerResponse(final Request request, JSONObject response)
    {
        // A response code of 1 to an AuthRequest leads to the email prompt; any other response is
        // handled only when the HTTP status is 200.
        if ((request instanceof AuthRequest) && (request.responseCode == 1))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.alert_register_email, null);
            final EditText editText = (EditText) view.findViewById(R.id.editText);

            // The builder's empty listeners only give the dialog its two buttons; the positive one
            // is replaced after show() below.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                    setTitle("Регистрация").
                    setView(view).
                    setPositiveButton("Продолжить", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    }).
                    setNegativeButton("Отмена", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    }).
                    show();
            // Setting the button's own click listener after show() stops the dialog from closing
            // by itself. It stays open while the email is invalid and is dismissed only after a
            // valid one is sent.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Validates the dialog's own field. When it is valid, the original AuthRequest
                    // object is sent again with the typed email set.
                    boolean existMistake = false;
                    existMistake |= checkEmail(editText);
                    if (existMistake)
                        return;
                    ((AuthRequest) request)
                            .setEmail(editText.getText().toString())
                            .send(requestsCallback);
                    dialog.dismiss();
                }
            });
        } else if (request.responseStatus == 200)
        {
            // The token is read from the "answer" field; an empty or missing one leaves the screen
            // as it is, with no message.
            String userToken = response.optString("answer");
            if (!userToken.isEmpty())
            {
                // Only a registration counts as a new user for the statistics event; sign-ins
                // through AuthRequest do not.
                if (request instanceof RegistrationRequest)
                    Statistics.sendUserEvent(Statistics.E_USER_REGISTERED);

                // The token is stored before the profile opens, and the hosting activity is then
                // finished so this screen is left behind.
                UserData.setUserToken(userToken);
                ProfileActivity.show(getActivity());
                getActivity().finish();
            }
        }
    }

    /**
     * Returns true when the name is empty, marking the field and focusing it.
     */
    protected boolean checkName()
    {
        boolean existMistake = false;
        if (nameEditText.getText().length() == 0)
        {
            nameEditText.setError("Введите свое имя");
            nameEditText.requestFocus();
            existMistake = true;
        }
        return existMistake;
    }

    protected boolean checkEmail()
    {
        return checkEmail(emailEditText);
    }

    protected boolean checkEmail(EditText editText)
    {
        boolean existMistake = false;
        if (editText.getText().length() == 0)
        {
            editText.setError("Введите email");
            editText.requestFocus();
            existMistake = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches())
        {
            editText.setError("Не правильный email");
            editText.requestFocus();
            existMistake = true;
        }
        return existMistake;
    }

    /**
     * Only emptiness is checked; any non-empty password is accepted here.
     */
    protected boolean checkPassword()
    {
        boolean existMistake = false;
        if (passwordEditText.getText().length() == 0)
        {
            passwordEditText.setError("Введите пароль");
            passwordEditText.requestFocus();
            existMistake = true;
        }
        return existMistake;
    }
}
