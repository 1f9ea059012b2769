package app.analytics;

import java.util.HashSet;

public class ParamChangeCheck {

    /**
     * Сравнивает предыдущие и текущие параметры.
     *
     * <p>Если lastUdp == true, результат — !currUdp, наборы не сравниваются.
     * Иначе true, если currUdp == true, размеры наборов различаются или
     * lastIps содержит не все элементы currIps.
     *
     * @param lastUdp  предыдущий режим протокола
     * @param currUdp  текущий режим протокола
     * @param lastIps  предыдущий набор серверов
     * @param currIps  текущий набор серверов
     * @return true если параметры различаются
     */
    public static boolean paramsChanged(boolean lastUdp, boolean currUdp,
                                         HashSet<String> lastIps,
                                         HashSet<String> currIps) {
        // With lastUdp true the server sets are never compared; only a switch to non-UDP counts as
        // a change.
        if (lastUdp) {
            return !currUdp;
        }
        if (currUdp) {
            return true;
        }
        // Equal size plus containsAll means equal sets; sizes 2 and 3 report a change without
        // scanning.
        if (lastIps.size() != currIps.size()) {
            return true;
        }
        if (lastIps.containsAll(currIps)) {
            return false;
        }
        return true;
    }
}
