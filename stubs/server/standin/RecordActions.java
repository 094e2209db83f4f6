/*
 * The cloud stand-in's actions for the records and customer-service screens (averages, messages, pages, service contacts).
 */
package standin;

public class RecordActions {

    RecordActions(CloudServer server) {
    }
}
