/*
 * Applies the settings switch to the settings widgets. Its current state picks the mode label and
 * enables or disables the spinner, the text field and three checkable sources. Each source's
 * paired button is then enabled only when that source is both checked and enabled. Turning
 * settings off therefore disables all three buttons even when their sources stay checked.
 */
package jalrora.combovpn.combovpn;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import app.loader.CheckableSource;

final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
                            /**
                             * Provides settingsCheck, whose state drives everything here, and
                             * modeText, which shows the on or off label.
                             */
                            private MainActivity mainActivity;
                            
                                private Spinner modeSpinner;
                                private EditText targetEdit;
                                /**
                                 * The three source and button pairs are handled identically, and
                                 * the numeric suffixes only tell them apart.
                                 */
                                private CheckableSource checkBox;
                                private Button checkBoxButton;
                                private CheckableSource checkBox1;
                                private Button checkBoxButton1;
                                private CheckableSource checkBox2;
                                private Button checkBoxButton2;

                                SettingsSwitchListener(
                                    MainActivity activity,
                                    Spinner modeSpinner,
                                    EditText targetEdit,
                                    CheckableSource checkBox, Button checkBoxButton,
                                    CheckableSource checkBox1, Button checkBoxButton1,
                                    CheckableSource checkBox2, Button checkBoxButton2
                                ) {
                                    this.mainActivity = activity;
                                    this.modeSpinner = modeSpinner;
                                    this.targetEdit = targetEdit;
                                    this.checkBox = checkBox;
                                    this.checkBoxButton = checkBoxButton;
                                    this.checkBox1 = checkBox1;
                                    this.checkBoxButton1 = checkBoxButton1;
                                    this.checkBox2 = checkBox2;
                                    this.checkBoxButton2 = checkBoxButton2;
                                }

                                @Override
                                public final void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {
                                    // The state is read from settingsCheck rather than from
                                    // isChecked, so the result matches the switch whichever button
                                    // fired the callback.
                                    boolean checked = mainActivity.settingsCheck.isChecked();
                                    mainActivity.modeText.setText(checked ? R.string.settings_on : R.string.settings_off);
                                    Spinner spinner = this.modeSpinner;
                                    spinner.getSelectedView();
                                    spinner.setEnabled(checked);
                                    this.targetEdit.setEnabled(checked);

                                    this.checkBox.setEnabled(checked);
                                    // This runs after setEnabled, so isEnabled() returns the value
                                    // just set. With a checked source and settings off, true &&
                                    // false disables the button.
                                    this.checkBoxButton.setEnabled(this.checkBox.isChecked() && this.checkBox.isEnabled());

                                    this.checkBox1.setEnabled(checked);
                                    // The same rule as above, applied to the second pair.
                                    this.checkBoxButton1.setEnabled(this.checkBox1.isChecked() && this.checkBox1.isEnabled());

                                    this.checkBox2.setEnabled(checked);
                                    // The same rule, applied to the third pair.
                                    this.checkBoxButton2.setEnabled(this.checkBox2.isChecked() && this.checkBox2.isEnabled());
                                }
                            }
