package sk.quanenia.data;

/**
 * The type of DataManager's unused client field; DataManager makes its HTTPS requests itself.
 */
public class HTTPSClient {
}
