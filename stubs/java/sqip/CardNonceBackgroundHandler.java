// Stand-in for Square's In-App Payments (see CardEntry): the app's handler of an entered card, called off the main thread.
package sqip;

public interface CardNonceBackgroundHandler {
    CardEntryActivityCommand handleEnteredCardInBackground(CardDetails cardDetails);
}
