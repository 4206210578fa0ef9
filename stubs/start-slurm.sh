#!/bin/bash
# Stand-in cluster: starts a one-node Slurm (munge, slurmctld, slurmd) on this machine, for the
# scheduler back-ends to run their jobs on. Run as root; harmless when Slurm already runs.
set -e
host=$(hostname -s)

if sinfo -h -o %T 2>/dev/null | grep -q idle; then
	exit 0
fi

mkdir -p /etc/slurm
cat > /etc/slurm/slurm.conf <<CONF
ClusterName=local
SlurmctldHost=$host
AuthType=auth/munge
ProctrackType=proctrack/linuxproc
TaskPlugin=task/none
JobAcctGatherType=jobacct_gather/none
AccountingStorageType=accounting_storage/none
SelectType=select/cons_tres
SelectTypeParameters=CR_Core
MpiDefault=none
MailProg=/bin/true
ReturnToService=2
StateSaveLocation=/var/spool/slurmctld
SlurmdSpoolDir=/var/spool/slurmd
SlurmctldLogFile=/var/log/slurm/slurmctld.log
SlurmdLogFile=/var/log/slurm/slurmd.log
NodeName=$host CPUs=$(nproc) State=UNKNOWN
PartitionName=debug Nodes=ALL Default=YES MaxTime=INFINITE State=UP
CONF

if [ ! -s /etc/munge/munge.key ]; then
	mkdir -p /etc/munge
	dd if=/dev/urandom bs=1 count=1024 of=/etc/munge/munge.key 2>/dev/null
fi
chown munge /etc/munge/munge.key
chmod 0400 /etc/munge/munge.key
install -d -o munge /run/munge
pgrep -x munged >/dev/null || runuser -u munge -- /usr/sbin/munged

install -d -o slurm /var/spool/slurmctld /var/log/slurm
install -d /var/spool/slurmd
pkill -x slurmctld || true
pkill -x slurmd || true
sleep 1
rm -f /run/slurmctld.pid /run/slurmd.pid
/usr/sbin/slurmctld
/usr/sbin/slurmd

for attempt in $(seq 1 60); do
	if sinfo -h -o %T 2>/dev/null | grep -q idle; then
		exit 0
	fi
	sleep 1
done
echo "Slurm did not come up; see /var/log/slurm" >&2
exit 1
