/*
 * Checks that LoginMessageBuilder.buildEpasLoginRequest copies the SystemInformation held by
 * VimContext into SaleTerminalData._vf_DeviceInfo, field by field. VimContext is configured with a
 * hand-made SystemInformation only while the request is built, then the previous context is put
 * back. The values read therefore come from this test, and other tests in the JVM keep the context
 * they had.
 */
package com.solralio.vim.internal.protocol.builders;

import static org.junit.Assert.assertEquals;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.LanguageType;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.Test;

public class LoginMessageBuilderDeviceInfoTest {

    @Test
    public void loginRequestCarriesTheSystemInformation() throws Exception {
        // Every field has a distinct value, so a mapping that swaps two fields, such as width and
        // height, fails an assertion.
        SystemInformation info = new SystemInformation.Builder()
                .deviceManufacturer("maker").deviceModel("model").osName("os").osVersion("1.2")
                .totalMemory("2048").freeMemory("1024").screenSizeWidth("1920").screenSizeHeight("1080")
                .bluetoothSupport(true).build();
        // No assertion reads the terminal's fields; the builder needs a terminal to build a
        // request.
        TerminalInformation terminal = new TerminalInformation.Builder().serialNumber("123456")
                .terminalConnection(new TcpTerminalConnection.Builder()
                        .socketAddress(new InetSocketAddress("127.0.0.1", 9600))
                        .connectionInitiationType(ConnectionInitiationType.EcrInitiated)
                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent).build())
                .build();
        LoginParameters parameters = new LoginParameters.Builder().ecrId("ecr").ecrSerial("serial")
                .ecrLanguage(LanguageType.English).addEcrCapability(EcrCapabilitiesType.PrinterReceipt)
                .softwareName("app").softwareVersion("1.0").softwareManufacturer("maker").build();

        // VimContext takes only its first configuration per JVM; it is set here and restored after.
        Field instance = VimContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The current context, possibly null, is kept so the finally block can put it back.
        Object previous = instance.get(null);
        // Cleared so that configure below installs this test's information instead of being
        // ignored.
        instance.set(null, null);
        _vf_DeviceInfo deviceInfo;
        try {
            VimContext.configure(
                    new VimConfig.Builder().logLocation(System.getProperty("java.io.tmpdir")).build(), info);
            // The build runs inside the try while this test's context is current; the assertions
            // afterwards only read the built object.
            deviceInfo = LoginMessageBuilder.buildEpasLoginRequest(terminal, parameters)
                    .LoginRequest.SaleTerminalData._vf_DeviceInfo;
        } finally {
            // Restored even when configure or the build throws.
            instance.set(null, previous);
        }

        assertEquals("maker", deviceInfo.DeviceManufacturer);
        assertEquals("model", deviceInfo.DeviceModel);
        assertEquals("os", deviceInfo.DeviceOS.OSName);
        assertEquals("1.2", deviceInfo.DeviceOS.OSVersion);
        assertEquals("2048", deviceInfo.Memory.TotalMemory);
        assertEquals("1024", deviceInfo.Memory.FreeMemory);
        assertEquals("1920", deviceInfo.ScreenResolution.ScreenWidth);
        assertEquals("1080", deviceInfo.ScreenResolution.ScreenHeight);
        assertEquals(Boolean.TRUE, deviceInfo.CommunicationSupport.BluetoothSupport);
    }
}
