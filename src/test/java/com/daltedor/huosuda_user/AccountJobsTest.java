package com.daltedor.huosuda_user;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.daltedor.huosuda_user.misc.App;
import com.daltedor.huosuda_user.view.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** J1–J7: start, log in, agreement and hotline, forgot password, change password, change phone, log out. */
public class AccountJobsTest extends AppTest {

    @Test
    public void startOpensTheLauncherLoginScreenWithTheAppSetUp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        LoginActivity login = start(LoginActivity.class, launcher);
        assertNotNull(login.findViewById(R.id.login));
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }
}
