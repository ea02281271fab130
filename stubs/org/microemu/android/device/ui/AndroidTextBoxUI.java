/*
 * Stand-in for MicroEmulator's Android port (not served by any registry): the UI of a MIDP
 * TextBox, an android EditText with a button per command. A button sends its command to the
 * TextBox's CommandListener on the event thread. TextBox reads and sets its text through this
 * class, which it finds by this name.
 */
package org.microemu.android.device.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.android.MicroEmulatorActivity;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.TextBoxUI;

public class AndroidTextBoxUI implements TextBoxUI {

	private final MicroEmulatorActivity activity;
	private final TextBox textBox;
	private final EventDispatcher eventDispatcher;
	private final Vector<CommandUI> commands = new Vector<CommandUI>();
	private volatile String text = "";
	private volatile EditText editText;

	public AndroidTextBoxUI(MicroEmulatorActivity activity, TextBox textBox, EventDispatcher eventDispatcher) {
		this.activity = activity;
		this.textBox = textBox;
		this.eventDispatcher = eventDispatcher;
	}

	public void showNotify() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				EditText edit = new EditText(activity);
				edit.setHint(textBox.getTitle());
				boolean password = (textBox.getConstraints() & TextField.PASSWORD) != 0;
				// Only NUMERIC gets a number input type; DECIMAL falls to plain text and takes any
				// characters, unlike MIDP, which limits a DECIMAL box to digits, a sign and a
				// decimal point.
				edit.setInputType((textBox.getConstraints() & TextField.CONSTRAINT_MASK) == TextField.NUMERIC
						? InputType.TYPE_CLASS_NUMBER
						: InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
				edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(textBox.getMaxSize())});
				edit.setText(text);
				edit.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						text = s.toString();
					}
				});
				layout.addView(edit);
				for (CommandUI commandUI : commands) {
					final Command command = commandUI.getCommand();
					Button button = new Button(activity);
					button.setText(command.getLabel());
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							eventDispatcher.put(new Runnable() {
								public void run() {
									MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, textBox);
								}
							});
						}
					});
					layout.addView(button);
				}
				activity.setContentView(layout);
				edit.requestFocus();
				editText = edit;
			}
		});
	}

	public void hideNotify() {
		editText = null;
	}

	public void invalidate() {
	}

	/**
	 * This is always the end of the text, whereas a MIDP TextBox reports where the caret actually
	 * stands.
	 */
	public int getCaretPosition() {
		return text.length();
	}

	public String getString() {
		return text;
	}

	public void setString(String str) {
		final String text = str == null ? "" : str;
		this.text = text;
		final EditText edit = editText;
		if (edit != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					edit.setText(text);
				}
			});
		}
	}

	public void addCommandUI(CommandUI cmd) {
		commands.add(cmd);
	}

	public void removeCommandUI(CommandUI cmd) {
		commands.remove(cmd);
	}

	public void setCommandListener(CommandListener l) {
	}

	public Vector getCommandsUI() {
		return commands;
	}
}
