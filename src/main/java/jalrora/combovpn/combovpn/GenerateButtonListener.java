/*
 * Builds an HTTP request payload from the generator panel and writes it into the editor field,
 * then swaps the two panels the same way the neutral button does. The method and inject mode come
 * from the two spinners and the host from the text field. Each checked header box adds one line
 * taken from headerNames at the same index, and the prefix and suffix boxes attach the host with
 * an @. Line breaks are written as the literal marker [crlf], and the shown text gets a real
 * newline after each marker.
 */
package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.loader.AlertDialogWrapper;

final class GenerateButtonListener implements View.OnClickListener {

                    private MainActivity mainActivity;
                    
                                private Spinner modeSpinner,
                                protocolSpinner;
                            private EditText hostEdit;
                            /**
                             * Paired by index with headerNames. Only indices 0 to 4 can produce a
                             * header line.
                             */
                            private CheckBox[] headerBoxes;
                            private String[] headerNames;
                            private CheckBox hostPrefixBox,
                                hostSuffixBox;
                            private EditText outputEdit;
                            private AlertDialogWrapper dialog;
                            private View editorView,
                                generatorView;

                    GenerateButtonListener(
                        MainActivity mainActivity,
                        Spinner modeSpinner, Spinner protocolSpinner,
                        EditText hostEdit, CheckBox[] headerBoxes, String[] headerNames,
                        CheckBox hostPrefixBox, CheckBox hostSuffixBox,
                        EditText outputEdit, AlertDialogWrapper dialog,
                        View editorView, View generatorView
                    ) {
                        this.mainActivity = mainActivity;
                        this.modeSpinner = modeSpinner;
                        this.protocolSpinner = protocolSpinner;
                        this.hostEdit = hostEdit;
                        this.headerBoxes = headerBoxes;
                        this.headerNames = headerNames;
                        this.hostPrefixBox = hostPrefixBox;
                        this.hostSuffixBox = hostSuffixBox;
                        this.outputEdit = outputEdit;
                        this.dialog = dialog;
                        this.editorView = editorView;
                        this.generatorView = generatorView;
                    }

                    @Override
                    public final void onClick(View view) {
                        // Both selected items are cast to String, so both spinner adapters must
                        // hold strings.
                        String payloadMethod = (String)modeSpinner.getSelectedItem();
                        String payloadProtocol = (String)protocolSpinner.getSelectedItem();
                        String payloadHost = hostEdit.getText().toString();
                        String payloadHeaders = "";

                        for (int i = 0; i < headerBoxes.length; i++) {
                            CheckBox headerBox = headerBoxes[i];

                            // boxes 0-2 carry the host as value, boxes 3-4 are bare lines
                            int headerCategory = 0;
                            // Any index above 4 keeps category 0 and is skipped even when its box
                            // is checked.
                            if (i >= 0 && i <= 2) {
                                headerCategory = 1;
                            } else if (i >= 3 && i <= 4) {
                                headerCategory = 2;
                            }

                            if (headerBox.isChecked()) {
                                switch (headerCategory) {
                                    case 1:
                                        // For example, box 0 checked with host example.com appends
                                        // headerNames[0] followed by ": example.com[crlf]".
                                        payloadHeaders = payloadHeaders + headerNames[i] + ": " + payloadHost + "[crlf]";
                                        break;
                                    case 2:
                                        payloadHeaders = payloadHeaders + headerNames[i] + "[crlf]";
                                }
                            }
                        }

                        String hostPrefix =  hostPrefixBox.isChecked() ? payloadHost + "@" : "";
                        String hostSuffix = hostSuffixBox.isChecked() ? "@" + payloadHost : "";
                        String payloadUrl = payloadMethod.equals("CONNECT") ? "[host_port]" : "http://" + payloadHost + hostSuffix;

                        String payload = String.format("%s %s HTTP/1.1[crlf]Host: %s[crlf]%s[crlf]",
                            payloadMethod, hostPrefix + payloadUrl,
                            payloadHost,
                            payloadHeaders
                        );
                                
                        // A bare second request with the same method and target, but with no
                        // prefix and no extra header lines; only the two inject modes use it.
                        String payloadNew = String.format("%s %s HTTP/1.1[crlf]Host: %s[crlf]%s[crlf]",
                            payloadMethod, (payloadMethod.equals("CONNECT") ? "[host_port]" : "http://" + payloadHost + hostSuffix),
                            payloadHost,
                            ""
                        );

                        // Front Inject places the bare request after the full one and Back Inject
                        // places it before; any other mode keeps only the full request.
                        if (payloadProtocol.equals("Front Inject")) {
                            payload = payload + payloadNew;
                        }
                        if (payloadProtocol.equals("Back Inject")) {
                            payload = payloadNew + payload;
                        }
                        // trim drops the newline added after the last marker, so the text ends in
                        // [crlf].
                        outputEdit.setText(payload.replace("[crlf]", "[crlf]\n").trim());

                        // If the label reads editor in any letter case, the editor panel is shown
                        // and the label becomes Generator; any other label shows the generator
                        // panel and the label becomes Editor.
                        TextView button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        if (button.getText().toString().toLowerCase()
                            .equals("editor")) {
                            editorView.setVisibility(View.VISIBLE);
                            generatorView.setVisibility(View.GONE);
                            button.setText("Generator");
                        } else {
                            editorView.setVisibility(View.GONE);
                            generatorView.setVisibility(View.VISIBLE);
                            button.setText("Editor");
                        }
                    }
                }
