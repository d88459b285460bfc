/*
 * OrmLite DAO for DeviceInfo rows keyed by a String, the did that devQueryById looks up; it adds
 * nothing to BaseDaoImpl.
 */
package com.norvidor.ble.fastcon.light.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

import java.sql.SQLException;

public class BLEDeviceInfoDao extends BaseDaoImpl<DeviceInfo, String> {

    public BLEDeviceInfoDao(ConnectionSource connectionSource, Class<DeviceInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
