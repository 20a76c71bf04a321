/*
 * Enables the spoof host and port fields only while the spoof box is both checked and enabled.
 * SslButtonListener attaches it to the spoof SSL box. It re-reads that box and ignores the
 * callback arguments, so the result is the same whichever button triggered it.
 */
package jalrora.combovpn.combovpn;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

final class SpoofSslListener implements CompoundButton.OnCheckedChangeListener {
                            private MainActivity mainActivity;
                            
                            private EditText targetEdit, portEdit;
                            private CheckBox enableBox;

                            SpoofSslListener(MainActivity mainActivity, EditText targetEdit, CheckBox enableBox, EditText portEdit) {
                                this.mainActivity = mainActivity;
                                this.targetEdit = targetEdit;
                                this.enableBox = enableBox;
                                this.portEdit = portEdit;
                            } 

                            @Override
                            public final void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                // A checked but disabled box still leaves both fields off, since
                                // true && false gives false. Both fields always share one enabled
                                // state.
                                this.targetEdit.setEnabled(
                                        this.enableBox.isChecked() && this.enableBox.isEnabled());
                                this.portEdit.setEnabled(
                                        this.enableBox.isChecked() && this.enableBox.isEnabled());
                            }
                        }
