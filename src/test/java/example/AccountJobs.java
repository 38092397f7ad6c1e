package example;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/** Account jobs of the example game: e-mail sign-in, shared screens, account menu, backup, deletion. */
final class AccountJobs {
    private AccountJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        jobs.put("email", AccountJobs::email);
    }

    /**
     * E-mail sign-in through NPAccount.loginWithType(Email): its screens (check, sign-up, login, reset) are driven
     * by the steps of AccountScreens.run; "again" starts a new sign-in once the previous one answered. Saves
     * target/email.png of the last screen. For example:
     * type etEmailInput=kim@example.com press btContinue type etPasswordInput=secret1 press btSignUp
     */
    static Object email(ExampleHost host, String[] in) {
        List<Object> rounds = new ArrayList<>();
        int from = 0;
        for (int i = 0; i <= in.length; i++) {
            if (i == in.length || in[i].equals("again")) {
                AtomicReference<Object> answer = new AtomicReference<>();
                NPAccount.getInstance().loginWithType(NXToyLoginType.LoginTypeEmail.getValue(), (NPListener) answer::set);
                rounds.add(AccountScreens.run(host, "email", Arrays.copyOfRange(in, from, i), answer::get));
                from = i + 1;
            }
        }
        return rounds.size() == 1 ? rounds.get(0) : rounds;
    }
}
