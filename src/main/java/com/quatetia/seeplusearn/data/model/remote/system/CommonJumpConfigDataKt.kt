package com.quatetia.seeplusearn.data.model.remote.system
