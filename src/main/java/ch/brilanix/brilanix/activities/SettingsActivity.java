/*
 * Implements a settings screen whose public View-taking methods act as button handlers, a
 * signature that lets them be bound from the layout's onClick attributes. Most handlers start
 * another activity with no transition animation and then finish this one, so the settings screen
 * does not stay on the back stack. Logout clears the stored user data, keeps only the push id,
 * ends the Facebook SDK session and returns to MainActivity. Share opens a Facebook link-share
 * dialog, and the policy handler shows a fixed German terms-of-use text in an alert dialog.
 */
package ch.brilanix.brilanix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import ch.brilanix.brilanix.R;
import ch.brilanix.brilanix.singletons.User;

import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shared setup and lifecycle handling come from BaseActivity, and this class adds the layout and
 * the click handlers. It holds no fields, so each handler relies only on the User singleton, the
 * Facebook SDK singletons and the activity itself.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Only inflates the layout. The action bar is hidden later, in onResume, not here.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the views whose clicks reach the handlers below. A handler named
        // in the layout but missing here would fail only when its button is pressed.
        setContentView(R.layout.activity_settings);
    }

    /**
     * Hides the action bar each time the activity comes to the foreground, not only on first
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        // Hiding in onResume means the bar is hidden again after the screen returns from another
        // activity or from the background.
        actionBar.hide();
    }

    /**
     * Returns to the main menu. It performs the same three steps as onBackClick, so the logo and
     * the back control behave identically.
     */
    public void onLogoClick(View v){
        //redirect to main menu
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        // Passing 0 for both animations right after startActivity turns off the enter and exit
        // transitions, so the switch to the menu looks instant. It must follow startActivity to
        // apply to that transition.
        overridePendingTransition(0, 0);
        // Finishing removes the settings screen from the task. Pressing back in the menu then does
        // not reopen settings; without this call, each visit would stack another copy.
        finish();
    }

    /**
     * Handles the on-screen back control by starting a fresh MenuActivity, not by popping the back
     * stack. Whatever screen opened settings, back always lands on the menu.
     */
    public void onBackClick(View v){
        //redirect to main menu
        Intent i = new Intent(getBaseContext(), MenuActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Moves to the profile screen with the same instant transition and finish. Leaving the profile
     * therefore cannot return here by the back stack.
     */
    public void onProfileClick(View v){
        //redirect to profile
        Intent i = new Intent(getBaseContext(), ProfileActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Only opens the terms dialog. No navigation happens, so the settings screen stays visible
     * underneath.
     */
    public void onPolicyClick(View v){

        showDialog();
    }

    /**
     * Shares a fixed link through the Facebook SDK. A new content object and dialog are built on
     * every click, so nothing is kept between shares.
     */
    public void onShareClick(View v){
        // The builder holds only a content URL, with no other fields set, so the shared post shows
        // whatever preview the SDK produces for that URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://api.sample-app.example"))
                .build();
        // The dialog is bound to this activity, which acts as its host when it opens.
        ShareDialog shareDialog = new ShareDialog(this);
        // AUTOMATIC mode leaves the choice of presentation to the SDK, for example a native share
        // flow or a web fallback, depending on what the device supports.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Logs the user out locally and from Facebook, then restarts at the login screen. The order of
     * the user-data steps matters because clearData would otherwise take the push id with it.
     */
    public void onLogoutClick(View v){
        //Logout
        User u = User.getInstance();
        // The push id is read before clearData runs, so this local copy holds the value that was
        // stored before the wipe.
        String pushId = u.getPushId(getApplicationContext());

        // Clears the singleton's stored user data through the application context. Its effect is
        // not tied to this activity, which finishes a few lines later.
        u.clearData(getApplicationContext());
        // Writes the saved push id back after the wipe, so the device keeps it across logouts.
        // Swapping this line with clearData would store the id and then erase it.
        u.setPushId(pushId, getApplicationContext());

        // Ends the Facebook SDK login session too, so the next login does not reuse the previous
        // Facebook session.
        LoginManager.getInstance().logOut();
        //redirect to login screen
        Intent i = new Intent( this, MainActivity.class);
        // Uses the activity itself as the context here, while the navigation handlers use
        // getBaseContext. Either way the target activity is named explicitly.
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing settings after starting the login screen means back from login cannot reopen
        // settings for a logged-out user.
        finish();
    }

    /**
     * Builds and shows a modal dialog with a title and a long fixed message. No buttons are added,
     * so it closes only through the platform's default cancel actions, such as back or a touch
     * outside.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title and the full text are string literals in code, not resources. Any wording
        // change has to be made in this concatenation, and the text is not localised through the
        // resource system.
        builder.setTitle("Nutzungsbedingungen")
                .setMessage("Allgemeine Geschäftsbedigungen\n" +
                        "\n" +
                        "1. Allgemeines\n" +
                        "\n" +
                        "Muster AG ist Betreiberin der Applikation (nachfolgend App) Musterapp und Anbieterin der Dienste die auf dieser App angeboten werden. Somit ist Muster AG verantwortlich für die Erhebung, Verarbeitung und Nutzung Ihrer Daten und hat die Vereinbarkeit mit dem Schweizer Recht sicherzustellen. Der Schutz Ihrer persönlichen Daten wird bei Muster AG gross geschrieben. Hierin informieren wir Sie darüber, welche Daten auf der App Musterapp gesammelt und wie sie genutzt werden. Sie erfahren auch, wie Sie die Richtigkeit dieser Informationen überprüfen und die Löschung dieser Daten bei uns veranlassen können. Bitte beachten Sie, dass diese Datenschutzerklärung von Zeit zu Zeit ändern kann. Wir empfehlen Ihnen deshalb, regelmässig diese Datenschutzerklärung zu lesen um sicherstellen, dass Sie stets mit der neuesten Version vertraut sind.\n" +
                        "\n" +
                        "2. Erhebung, Nutzung und Verarbeitung personen- und firmenbezogener Daten\n" +
                        "\n" +
                        "Indem Sie die App Musterapp besuchen, werden auf unseren Servern bestimmte Daten automatisch zu Zwecken der Systemadministration, für statistische oder für Sicherungszwecke gespeichert. Es handelt sich dabei um:\u2028" +
                        "\u2028" +
                        "- den Namen Ihres Internetserviceproviders\n" +
                        "- das Betriebssystem des Rechners mit dem auf für die App Musterapp zugegriffen wurde\n" +
                        "- das Datum\n" +
                        "- die Uhrzeit\n" +
                        "- GPS Daten\n" +
                        "- Nutzerdaten (Mail, Passwort)" +
                        "\u2028" +
                        "\u2028Diese Daten kö" +
                        "\u2028nen unter Umständen Rückschlüsse über einen bestimmten Besucher zulassen. Personenbezogene Daten werden in diesem Zusammenhang jedoch nicht verwertet. Die Nutzung solcher Daten erfolgt ausschliesslich anonym.\n" +
                        "Mit der Registrierung als User und der Eingabe Ihrer Daten in der App Musterapp willigen Sie ein, dass Ihre eingegebenen Daten für die Analyse der Kampagnen verwendet werden.\n" +
                        "Des Weiteren stimmen Sie zu, dass ihre Daten für Werbemassnahmen / Werbezwecken Dritter verwendet werden können. Sind Sie mit der Verwendung der Daten zu Werbezwecken nicht einverstanden, können Sie dies jederzeit untersagen, in dem Sie per E-Mail an info@mail.example schreiben.\n" +
                        "\n" +
                        "3. Weitergabe an Dritte\n" +
                        "\n" +
                        "Ihre Daten werden soweit die Auftragsabwicklung es erforderlich macht unseren Partnern (Dritten) übergeben. Geben wir Daten an externe Dienstleister weiter, so werden technische und organisatorische Massnahmen ergriffen, die gewährleisten, dass die Weitergabe im Einklang mit den gesetzlichen Bestimmungen des Datenschutzes erfolgt. Wenn Sie uns von sich aus personen- oder firmenbezogene Daten zur Verfügung stellen, werden wir dabei diese Daten nicht über den gesetzlich zulässigen oder von Ihnen durch eine Einwilligungserklärung vorgegebenen Rahmen hinaus nutzen, verarbeiten oder weitergeben. Darüber hinaus geben wir ihre Daten nur an externe Dienstleister weiter soweit dies zur Vertragsabwicklung erforderlich ist und diese dem entsprechenden Vertraulichkeit und Sorgfaltsbestimmungen zugestimmt haben. Darüber hinaus geben wir Ihre Daten nur dann weiter, wenn wir dazu gesetzlich, durch behördliche oder gerichtliche Anordnungen verpflichtet sind.\n" +
                        "\n" +
                        "4. Auskunft, Löschung und Berichtigung\n" +
                        "\n" +
                        "Sie können jederzeit Auskunft über Ihre von uns gespeicherten Daten verlangen. Wir bitten Sie hierzu per E-Mail ein Auskunftsbegehren an untenstehende Adresse zu senden. Zusammen mit dem Begehren bedarf es eines Identitätsnachweises an die selbige Adresse.\n" +
                        "Sie haben die Möglichkeit, die Löschung oder Berichtigung Ihrer Daten jederzeit zu verlangen. Sie sind selbstverständlich auch jederzeit berechtigt, eine von Ihnen erklärte Einwilligung in die Verwendung oder Verarbeitung personenbezogener Daten mit Wirkung für die Zukunft zu widerrufen. Wir bitten Sie uns hierzu per E-Mail an info@mail.example zu schreiben.\n" +
                        "Gespeicherte Daten werden von uns gelöscht, wenn sie zum angegebenen Zweck nicht mehr benötigt werden.\n" +
                        "Betreffend der Löschung von Daten gilt es zu beachten, dass wir gewissen gesetzlichen Pflichten unterstehen welche für gewisse Daten eine Aufbewahrungspflicht vorhersehen. Dieser Pflicht haben wir nachzukommen. Wünschen Sie die Löschung von Daten welche der gesetzlichen Aufbewahrungspflicht unterstehen, werden die Daten bei uns im System gesperrt und lediglich zur Erfüllung der gesetzlichen Aufbewahrungspflichten genutzt. Nach Ablauf der Aufbewahrungsfrist wird ihrem Löschungsbegehren nachgekommen.\n" +
                        "\n" +
                        "5. Datensicherheit\n" +
                        "\n" +
                        "Wir werden Ihre Daten sicher aufbewahren und daher alle angemessenen Massnahmen ergreifen, um Ihre Daten vor Verlust, Zugriff, Missbrauch oder Änderungen zu schützen. Unsere Mitarbeiter und Vertragspartner, die Zugang zu Ihren Daten haben, werden vertraglich zur Verschwiegenheit und Einhaltung der datenschutzrechtlichen Bestimmungen verpflichtet. In manchen Fällen wird es erforderlich sein, dass wir Ihre Anfragen an mit uns verbundene Unternehmen weiterreichen. Auch in diesen Fällen werden Ihre Daten vertraulich behandelt.\n" +
                        "\n" +
                        "6. Cookies\n" +
                        "\n" +
                        "Zur Erleichterung der Benutzung unserer App Musterapp benutzen wir sog. Cookies. «Cookies» sind kleine Informationen, die von Ihrem Browser temporär auf der Festplatte Ihres Computers gespeichert werden und für die Benutzung unsere App Musterapp erforderlich sind. So dienen die in den Cookies enthaltenen Informationen der Sitzungssteuerung, insbesondere der Verbesserung der Navigation und ermöglichen ein hohes Mass an Benutzerfreundlichkeit einer Website/Applikation. Die von uns verwendeten Cookies speichern keine personenspezifischen Informationen. Bei den meisten Web-Browsern werden Cookies automatisch akzeptiert. Durch Änderung der Einstellungen Ihres Browsers können Sie dies vermeiden. Sie können auf Ihrem PC gespeicherte Cookies jederzeit durch Löschen der temporären Internetdateien (Browserleiste «Extras-Internetoptionen») entfernen.\n" +
                        "Die Deaktivierung von Cookies kann dazu führen, dass Sie nicht alle Funktionen unseres Portals nutzen können.\n" +
                        "Hier finden Sie zudem die Anleitung zum Löschen von Cookies für Internet Explorer https://support.microsoft.com/de-de/kb/278835 und Mozilla https://support.mozilla.org/de/kb/cookies-loeschen-daten-von-websites-entfernen\n" +
                        "\n" +
                        "7. Plug-Ins\n" +
                        "\n" +
                        "\n" +
                        "7.1. Facebook-Plugins\n" +
                        "\n" +
                        "Auf unseren Internetseiten sind Plugins des sozialen Netzwerks Facebook, 1601 South California Avenue, Palo Alto, CA 94304, USA integriert. Die Facebook-Plugins erkennen Sie an dem Facebook-Logo oder dem Like-Button\" (\"Gefällt mir\")  oder \"Share-Button\" (\"Teilen\") auf unserer Seite. Eine Übersicht über die Facebook-Plugins finden Sie hier: http://developers.facebook.com/docs/plugins/. Wenn Sie unsere Seiten besuchen, wird über das Plug-In eine direkte Verbindung zwischen Ihrem Browser und dem Facebook-Server hergestellt. Der Inhalt des Plugins wird von Facebook direkt an Ihren Browser übermittelt und von diesem in die Webseite eingebunden. Facebook erhält dadurch die Information, dass Sie mit Ihrer IP-Adresse unsere Seite besucht haben, auch wenn Sie kein Facebook-Konto besitzen oder gerade nicht bei Facebook eingeloggt sind. Diese Information (einschliesslich Ihrer IP-Adresse) wird von Ihrem Browser direkt an einen Server von Facebook in den USA übermittelt und dort gespeichert. Wenn Sie den Facebook \"Like-Button\" anklicken während Sie in Ihrem Facebook-Account eingeloggt sind, können Sie die Inhalte unserer Seiten auf Ihrem Facebook-Profil verlinken. Dadurch kann Facebook den Besuch unserer Seiten Ihrem Benutzerkonto zuordnen. Die Informationen Ihres Interagierens werden ebenfalls direkt an einen Server von Facebook übermittelt und dort gespeichert. Die Informationen werden zudem auf Facebook veröffentlicht und Ihren Facebook-Freunden angezeigt. Wir weisen darauf hin, dass wir als Anbieter der Seiten keine Kenntnis vom Inhalt der übermittelten Daten sowie deren Nutzung durch Facebook erhalten.\n" +
                        "Facebook kann diese Informationen zum Zwecke der Werbung, Marktforschung und bedarfsgerechten Gestaltung der Facebook-Seiten benutzen. Hierzu werden von Facebook Nutzungs-, Interessen- und Beziehungsprofile erstellt, z. B. um Ihre Nutzung unserer Website im Hinblick auf die Ihnen bei Facebook eingeblendeten Werbeanzeigen auszuwerten, andere Facebook-Nutzer über Ihre Aktivitäten auf unserer Website zu informieren und um weitere mit der Nutzung von Facebook verbundene Dienstleistungen zu erbringen.\n" +
                        "Weitere Informationen hierzu finden Sie in der Datenschutzerklärung von Facebook unter https://www.facebook.com/about/privacy/.\n" +
                        "Wenn Sie nicht wünschen, dass Facebook den Besuch unserer Seiten Ihrem Facebook-Nutzerkonto zuordnen kann, loggen Sie sich bitte aus Ihrem Facebook-Benutzerkonto vor der Nutzung unserer Website aus.\n" +
                        "\n" +
                        "7.2. Google+\n" +
                        "\n" +
                        "Auf unseren Internetseiten werden sogenannte Social Plugins (\"Plugins\") des sozialen Netzwerkes Google+ verwendet, das von der Google Inc., 1600 Amphitheatre Parkway, Mountain View, CA 94043, USA (\"Google\") betrieben wird. Die Plugins sind z. B. an Buttons mit dem Zeichen \"+1\" auf weißem oder farbigem Hintergrund erkennbar. Eine Übersicht über die Google Plugins und deren Aussehen finden Sie hier: https://developers.google.com/+/plugins\n" +
                        "Wenn Sie eine Seite unseres Webauftritts aufrufen, die ein solches Plug-In enthält, stellt Ihr Browser eine direkte Verbindung zu den Servern von Google her. Der Inhalt des Plugins wird von Google direkt an Ihren Browser übermittelt und in die Seite eingebunden. Durch die Einbindung erhält Google die Information, dass Ihr Browser die entsprechende Seite unseres Webauftritts aufgerufen hat, auch wenn Sie kein Profil bei Google+ besitzen oder gerade nicht bei Google+ eingeloggt sind. Diese Information (einschließlich Ihrer IP-Adresse) wird von Ihrem Browser direkt an einen Server von Google in die USA übermittelt und dort gespeichert.\n" +
                        "Sind Sie bei Google+ eingeloggt, kann Google den Besuch unserer Website Ihrem Google+ Profil unmittelbar zuordnen. Wenn Sie mit den Plugins interagieren, zum Beispiel den \"+1\"-Button betätigen, wird die entsprechende Information ebenfalls direkt an einen Server von Google übermittelt und dort gespeichert. Die Informationen werden außerdem auf Google+ veröffentlicht und dort Ihren Kontakten angezeigt.\n" +
                        "Zweck und Umfang der Datenerhebung und die weitere Verarbeitung und Nutzung der Daten durch Google sowie Ihre diesbezüglichen Rechte und Einstellungsmöglichkeiten zum Schutz Ihrer Privatsphäre entnehmen Sie bitte den Datenschutzhinweisen von Google: http://www.google.com/intl/de/+/policy/+1button.html\n" +
                        "Wenn Sie nicht möchten, dass Google die über unseren Webauftritt gesammelten Daten unmittelbar Ihrem Profil auf Google+ zuordnet, müssen Sie sich vor Ihrem Besuch unserer Website bei Google+ ausloggen. Sie können das Laden der Google Plugins auch mit Add-Ons für Ihren Browser komplett verhindern, z. B. mit dem Skript-Blocker \"NoScript\" (http://noscript.net/).\n" +
                        "\n" +
                        "8. Änderungen\n" +
                        "\n" +
                        "Änderungen dieser Datenschutzerklärung werden auf dieser Seite veröffentlicht. Auf diese Weise können Sie sich jederzeit darüber informieren, welche Daten wir speichern, wie wir sie sammeln und verwenden. Die Datenschutzbestimmungen können Sie hier speichern und / oder ausdrucken.");

        // The dialog is created from the builder only after the title and message are set. Changes
        // made to the builder after this line would not affect this dialog.
        AlertDialog dialog = builder.create();

        // Nothing keeps a reference to the dialog, so each policy click creates and shows a new
        // instance.
        dialog.show();

    }
}
