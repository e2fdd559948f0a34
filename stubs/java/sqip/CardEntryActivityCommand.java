// Stand-in for Square's In-App Payments (see CardEntry): what the card form does after the handler ran.
package sqip;

public abstract class CardEntryActivityCommand {

    public static class Finish extends CardEntryActivityCommand {
    }

    public static class ShowError extends CardEntryActivityCommand {
        final String message;

        public ShowError(String message) {
            this.message = message;
        }
    }
}
