/*
 * Opens the custom header dialog. It inflates the layout, fills every field from preferences,
 * builds the dialog through AlertDialogWrapper.Builder with three buttons, shows it, and only then
 * attaches the real button handlers. The title, button labels, header names, preference keys,
 * default list and separator all come from MainActivity.decrypt. decrypt is fed with values from
 * resources, the package name and the target SDK level, so each of these strings changes if its
 * inputs change. The save, preview, toggle and generate handlers all receive the same widget
 * instances, so each one reads what the user last entered.
 */
package jalrora.combovpn.combovpn;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.loader.AlertDialogWrapper;

final class HeaderButtonListener implements View.OnClickListener {
            private MainActivity mainActivity;
            
            HeaderButtonListener(MainActivity mainActivity) {
                this.mainActivity = mainActivity;
            }

            @Override
            public final void onClick(View v) {
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this.mainActivity);
                LayoutInflater inflater = this.mainActivity.getLayoutInflater();
                // The title is the decrypt result for numbers taken from string and integer
                // resources. intern returns the pooled instance of that string.
                builder.params.title = MainActivity.decrypt(this.mainActivity.getResources().getString(2131755096).substring(0, 17).length() - 5, (char) ((this.mainActivity.getResources().getInteger(2131361807) & ~0x5e00) + 24747), (this.mainActivity.getResources().getInteger(2131361807) & ~0x5e00) + 1000).intern();
                // With a null root, the layout's own root parameters are not applied; the dialog
                // hosts the view through params.view below.
                View view = inflater.inflate(R.layout.custom_header_config, null);

                View modeGenerator = view.findViewById(R.id.generator_panel);
                View modeEditor = view.findViewById(R.id.editor_panel);

                EditText outputEdit = view.findViewById(R.id.payload_text);
                EditText hostEdit = view.findViewById(R.id.url_host_text);
                Spinner modeSpinner = view.findViewById(R.id.request_method_spinner);
                Spinner protocolSpinner = view.findViewById(R.id.inject_method_spinner);
                CheckBox hostPrefixBox = view.findViewById(R.id.host_prefix_check);
                CheckBox hostSuffixBox = view.findViewById(R.id.host_suffix_check);
                // The five boxes are in a fixed order. Each index matches headerNames, the entries
                // of the stored flag list and the categories in GenerateButtonListener.
                CheckBox[] headerBoxes = { view.findViewById(R.id.header_box_0), view.findViewById(R.id.header_box_1), view.findViewById(R.id.header_box_2), view.findViewById(R.id.header_box_3), view.findViewById(R.id.header_box_4) };

                String[] headerNames = new String[5];
                // Each name is derived through decrypt from the target SDK level, characters of
                // the package name or resource strings. The resource reads take a fixed-length
                // substring, so each such string must be at least that long, or substring throws
                // StringIndexOutOfBoundsException.
                headerNames[0] = MainActivity.decrypt(mainActivity.getApplicationInfo().targetSdkVersion - 16, (char) (mainActivity.getPackageName().codePointAt(12) + 31097), mainActivity.getPackageName().codePointAt(12) + 1094).intern();
                headerNames[1] = MainActivity.decrypt(mainActivity.getApplicationInfo().targetSdkVersion - 15, (char) (mainActivity.getPackageName().length() - 24), mainActivity.getPackageName().length() + 1201).intern();
                headerNames[2] = MainActivity.decrypt(mainActivity.getResources().getString(2131755097).substring(0, 13).length() + 2, (char) (mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(4) + 18992), mainActivity.getResources().getString(2131755099).substring(0, 6).length() + 1233).intern();
                headerNames[3] = MainActivity.decrypt(mainActivity.getApplicationInfo().targetSdkVersion - 7, (char) (mainActivity.getApplicationInfo().targetSdkVersion - 29), mainActivity.getApplicationInfo().targetSdkVersion + 1225).intern();
                headerNames[4] = MainActivity.decrypt(mainActivity.getResources().getString(2131755099).substring(0, 6).codePointAt(0) - 53, (char) (mainActivity.getResources().getString(2131755099).substring(0, 6).codePointAt(2) - 105), mainActivity.getResources().getString(2131755096).substring(0, 17).codePointAt(12) + 1205).intern();

                // These three listeners are attached before any value is restored, so the
                // restoring calls below already trigger them.
                modeSpinner.setOnItemSelectedListener(new RequestMethodListener(this.mainActivity, modeSpinner, hostPrefixBox, hostSuffixBox));
                hostPrefixBox.setOnCheckedChangeListener(new HostPrefixListener(this.mainActivity, hostPrefixBox, hostSuffixBox, modeSpinner));
                hostSuffixBox.setOnCheckedChangeListener(new HostSuffixListener(this.mainActivity, hostSuffixBox, hostPrefixBox, modeSpinner));
                // The host field falls back to the default host written in the code when nothing
                // is stored under the derived key.
                hostEdit.setText(this.mainActivity.prefs.getString(MainActivity.decrypt(mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(8) - 85, (char) (mainActivity.getResources().getString(2131755098).substring(0, 18).codePointAt(10) - 73), mainActivity.getResources().getString(2131755099).substring(0, 6).codePointAt(3) + 1176).intern(), "m.facebook.com"));
                // The second argument of setSelection asks the spinner to animate the change.
                modeSpinner.setSelection(this.mainActivity.prefs.getInt(MainActivity.decrypt(mainActivity.getResources().getString(2131755098).substring(0, 18).codePointAt(14) - 5, (char) (mainActivity.getPackageName().length() + 14673), mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(1) + 1212).intern(), 0), true);
                protocolSpinner.setSelection(this.mainActivity.prefs.getInt(MainActivity.decrypt(mainActivity.getResources().getString(2131755098).substring(0, 18).length() + 9, (char) (mainActivity.getApplicationInfo().targetSdkVersion + 53343), mainActivity.getPackageName().length() + 311).intern(), 0), true);

                // Uses the same 0/1/2 encoding that HeaderSaveListener writes: 1 checks only the
                // prefix box, 2 checks only the suffix box, and any other value checks neither.
                int headerCategory = this.mainActivity.prefs.getInt(MainActivity.decrypt(mainActivity.getPackageName().codePointAt(6) - 19, (char) (mainActivity.getPackageName().length() + 21165), mainActivity.getResources().getString(2131755097).substring(0, 13).length() + 1331).intern(), 0);
                // Checking a box here runs its listener, which unchecks the other box and moves
                // the request method spinner to position 0. So whenever 1 or 2 is stored, a
                // restored method other than the first one is replaced.
                hostPrefixBox.setChecked((headerCategory == 1));
                hostSuffixBox.setChecked((headerCategory == 2));

                // Reads the stored flag list, with a decrypt token as the default, and splits it
                // on a separator that decrypt also produces. Entry i controls box i.
                String[] headerNamesString = this.mainActivity.prefs.getString(MainActivity.decrypt(mainActivity
                        .getPackageName().codePointAt(5) - 80, (char) ((mainActivity.getResources().getInteger(2131361807) & ~0x5e00) + 30848), mainActivity.getApplicationInfo().targetSdkVersion + 1342).intern(), MainActivity.decrypt(mainActivity.getResources().getString(2131755096).substring(0, 17).length() - 8, (char) (mainActivity.getResources().getString(2131755097).substring(0, 13).length() - 13), mainActivity.getResources().getString(2131755099).substring(0, 6).codePointAt(4) + 1287).intern())
                        .split(MainActivity.decrypt((mainActivity.getResources().getInteger(2131361807) & ~0x5e00) - 199, (char) ((mainActivity.getResources().getInteger(2131361807) & ~0x5e00) - 200), mainActivity.getApplicationInfo().targetSdkVersion + 1378).intern());
                if (headerNamesString.length > 0) {
                    for (int i = 0; i < headerNamesString.length; i++) {
                        String value = headerNamesString[i];
                        byte match = -1;
                        // A two-step match in the form of a string switch: the hash is compared
                        // first and equals then confirms the match. The case label '1' is 49,
                        // which is the hash of the one-character string "1".
                        switch (value.hashCode()) {
                          default:
                            break;
                          case '1':
                            if (value
                              .equals(MainActivity.decrypt(mainActivity.getApplicationInfo().targetSdkVersion - 28, (char) (mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(5) + 25331), mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(9) + 1307).intern()))
                              match = 0; 
                            break;
                        } 
                        // Only a matched entry checks its box. Other entries leave the box as the
                        // layout inflated it.
                        switch (match) {
                          case 0:
                            headerBoxes[i].setChecked(true);
                            break;
                        } 
                    } 
                } 
                // The editor falls back to a sample POST request that has a newline after each
                // [crlf] marker, the same layout that generated output has.
                outputEdit.setText(this.mainActivity.prefs.getString(MainActivity.decrypt(mainActivity.getResources().getString(2131755098).substring(0, 18).length() + 6, (char) (mainActivity.getApplicationInfo().targetSdkVersion + 4343), mainActivity.getApplicationInfo().targetSdkVersion + 263).intern(), "POST / HTTP/1.1[crlf]\nHost: m.facebook.com[crlf]\nConnection: keep-alive[crlf]\n[crlf]"));
                // custom view without layout resource and without spacing
                builder.params.view = view;
                builder.params.viewLayoutResId = 0;
                builder.params.viewSpacingSpecified = false;
                // The button labels also come from decrypt. The listeners stay null here and are
                // replaced after the dialog is shown.
                String str1 = MainActivity.decrypt(mainActivity.getPackageName().length() - 20, (char) (mainActivity.getPackageName().length() - 24), (mainActivity.getResources().getInteger(2131361807) & ~0x5e00) + 968).intern();
                builder.params.positiveButtonText = str1;
                builder.params.positiveButtonListener = null;
                String str2 = MainActivity.decrypt(mainActivity.getResources().getString(2131755099).substring(0, 6).codePointAt(2) - 97, (char) (mainActivity.getResources().getString(2131755097).substring(0, 13).codePointAt(3) + 29295), (mainActivity.getResources().getInteger(2131361807) & ~0x5e00) + 1209).intern();
                builder.params.negativeButtonText = str2;
                builder.params.negativeButtonListener = null;
                String str3 = MainActivity.decrypt(mainActivity.getApplicationInfo().targetSdkVersion - 23, (char) (mainActivity.getApplicationInfo().targetSdkVersion + 34724), mainActivity.getPackageName().codePointAt(7) + 1318).intern();
                builder.params.neutralButtonText = str3;
                builder.params.neutralButtonListener = null;
                AlertDialogWrapper dialog = builder.create();
                dialog.show();

                // A click listener set directly on a button replaces the one it had, so the save
                // handler closes the dialog itself with dismiss.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new HeaderSaveListener(mainActivity, hostEdit,
                            modeSpinner, protocolSpinner,
                            hostPrefixBox, hostSuffixBox, headerBoxes,
                            outputEdit, dialog));

                // The negative button receives the editor panel and the payload field, and the
                // neutral button swaps the editor and generator panels.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new PayloadPreviewListener(this.mainActivity, modeEditor, outputEdit));

                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new HeaderToggleListener(this.mainActivity, dialog, modeEditor, modeGenerator));

                // The generate button inside the view receives every widget, the header names
                // derived above, and the dialog, whose neutral button it relabels.
                view.findViewById(R.id.generate_button).setOnClickListener(new GenerateButtonListener(this.mainActivity, modeSpinner, protocolSpinner, hostEdit, headerBoxes, headerNames, hostPrefixBox, hostSuffixBox, outputEdit, dialog, modeEditor, modeGenerator));
            }
        }
