// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageInput, written from the app's callers. Its
// children are built in code; the buttons and the field take the app's ids named attachmentButton,
// messageSendButton and messageInput when the app has them.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** A text field with a send button, an attachment button, and typing start/stop events. */
public class MessageInput extends LinearLayout implements TextWatcher {
    /** Typing counts as stopped this long after the last change. */
    static final long TYPING_TIMEOUT_MS = 1500;

    private EditText input;
    private ImageButton sendButton;
    private ImageButton attachmentButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable typingTimer = () -> {
        if (typing) {
            typing = false;
            if (typingListener != null) {
                typingListener.onStopTyping();
            }
        }
    };

    public interface InputListener {
        /** Returns true when the text was accepted; the field is then cleared. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attributes are ignored here. ChatKit's MessageInput reads its style from them, including
     * whether the attachment button shows.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        attachmentButton = new ImageButton(context);
        attachmentButton.setId(idOf("attachmentButton"));
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setVisibility(GONE);
        attachmentButton.setOnClickListener(view -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setId(idOf("messageInput"));
        input.setMaxLines(5);
        input.addTextChangedListener(this);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new ImageButton(context);
        sendButton.setId(idOf("messageSendButton"));
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(view -> submit());
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int idOf(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private void submit() {
        if (inputListener != null && inputListener.onSubmit(input.getText())) {
            input.setText("");
        }
        handler.removeCallbacks(typingTimer);
        handler.post(typingTimer);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /** The attachment button shows once a listener is set. */
    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        // Setting a listener shows the button here. In ChatKit the listener only receives clicks,
        // and the button's visibility comes from the layout attributes.
        attachmentButton.setVisibility(attachmentsListener != null ? VISIBLE : GONE);
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public ImageButton getButton() {
        return sendButton;
    }

    public EditText getInputEditText() {
        return input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        sendButton.setEnabled(s.length() > 0);
        if (s.length() > 0) {
            if (!typing) {
                typing = true;
                if (typingListener != null) {
                    typingListener.onStartTyping();
                }
            }
            handler.removeCallbacks(typingTimer);
            handler.postDelayed(typingTimer, TYPING_TIMEOUT_MS);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
