/*
 * Keeps the SSL dialog's controls consistent: the first box decides whether the second may be
 * used, and both text fields are usable only when the second box is both enabled and checked.
 */
package jalrora.combovpn.combovpn;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

final class TrueSslListener implements CompoundButton.OnCheckedChangeListener {
                            private MainActivity mainActivity;
                            
                                private CheckBox masterBox,
                                    slaveBox;
                                private EditText firstEdit, secondEdit;

                                TrueSslListener(
                                    MainActivity mainActivity,
                                    CheckBox masterBox, CheckBox slaveBox,
                                    EditText firstEdit, EditText secondEdit
                                ) {
                                    this.mainActivity = mainActivity;
                                    this.masterBox = masterBox;
                                    this.slaveBox = slaveBox;
                                    this.firstEdit = firstEdit;
                                    this.secondEdit = secondEdit;
                                }

                                /**
                                 * Reads the boxes' current state rather than its arguments, so the
                                 * outcome is the same whichever box changed. The second box is
                                 * enabled or disabled first because the fields then read its new
                                 * state. For example, unchecking the first box while the second
                                 * stays checked disables the second box and then both fields, and
                                 * SslSaveListener then saves spoofing as false.
                                 */
                                @Override
                                public final void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {
                                    boolean masterChecked = this.masterBox.isChecked();
                                    this.slaveBox.setEnabled(masterChecked);
                                    this.firstEdit.setEnabled(this.slaveBox.isChecked() && this.slaveBox
                                            .isEnabled());
                                    this.secondEdit.setEnabled(this.slaveBox.isChecked() && this.slaveBox
                                            .isEnabled());
                                }
                            }
